/*
 * Fixed-size List<Integer> view over values[from, to) of an int array, with indexes counted from
 * from. get and set read and write the array directly, so changes made through the view and
 * through the array are seen by both. add and remove are inherited from AbstractList, and the
 * constructor checks no bounds.
 */
package util.intrange;

import arrays.IntSpliterators;

import app.location.ApduCommands;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;
import java.util.Spliterator;

/**A List implementation to create range views of arrays of int values*/
public final class IntRangeList extends AbstractList<Integer> implements RandomAccess,
		Serializable
{
	/**
	 * from is inclusive and to is exclusive, so size is to minus from.
	 */
	public final int from, to;
	public final int[] values;


	/**Creates an IntRangeList object
	 * @param from Start index in array to use as range min index
	 * @param to exclusive limit index to indicate max index
	 * @param values Raw int array to create a view for a fragment*/
	public IntRangeList(int from, int to, int[] values)
	{
		this.values = values;
		this.from = from;
		this.to = to;
	}


	@Override
	public final boolean contains(Object o)
	{
		if (o instanceof Integer)
		{
			final int intVal = (Integer) o;
			// Linear scan over the range only; a non-Integer argument is never contained.
			int i = from, index = -1;
			while (i < to)
			{
				if (values[i] == intVal)
				{
					index = i;
					break;
				}
				i += 1;
			}
			return index != -1;
		} else
			return false;
	}

	@Override
	public final boolean equals(Object other)
	{
		if (other == this)
			return true;
		else if (other instanceof IntRangeList)
		{
			IntRangeList otherList = (IntRangeList) other;
			// Against another IntRangeList, elements are compared by offset; for example, {1,5,6}
			// over [1,3) equals {5,6,9} over [0,2). Any other object goes to AbstractList.equals.
			int size = size(), otherFrom = otherList.from;
			if (otherList.size() != size)
				return false;
			else
				for (int i = 0; i < size; i += 1)
					if (values[from + i] != otherList.values[otherFrom + i])
						return false;
			return true;
		} else
			return super.equals(other);
	}

	@Override
	public final Integer get(int index)
	{
		// The index is checked against the view size before the from offset is added.
		ApduCommands.checkIndex(index, size());
		return values[from + index];
	}

	@Override
	public final int hashCode()
	{
		// Uses the same formula as List.hashCode over the range, so it matches any List holding
		// the same Integers in the same order.
		int hashCode = 1;
		for (int e = from; e < to; e += 1)
			hashCode = 31 * hashCode + values[e];
		return hashCode;
	}

	@Override
	public final int indexOf(Object o)
	{
		if (o instanceof Integer)
		{
			final int intVal = (Integer) o;
			int i = from, index = -1;
			while (i < to)
			{
				if (values[i] == intVal)
				{
					index = i;
					break;
				}
				i += 1;
			}
			// Converts an array index to a view index; for example, with from 3, a match at array
			// index 5 returns 2.
			return index < 0 ? -1 : index - from;
		} else
			return -1;
	}

	@Override
	public final boolean isEmpty()
	{
		return false;
	}

	@Override
	public final int lastIndexOf(Object o)
	{
		if (o instanceof Integer)
		{
			final int intVal = (Integer) o;
			// Scans backward from to minus 1, so the last match in the range is returned.
			int i = to - 1, index = -1;
			while (i >= from)
			{
				if (values[i] == intVal)
				{
					index = i;
					break;
				}
				i -= 1;
			}
			return index < 0 ? -1 : index - from;
		} else
			return -1;
	}

	@Override
	public final Integer set(int index, Integer element)
	{
		ApduCommands.checkIndex(index, size());
		index += from;
		Integer oldValue = values[index];
		// Unboxing a null element throws NullPointerException before the array changes.
		values[index] = element; /*unboxing*/
		return oldValue;
	}

	@Override
	public final int size()
	{
		return to - from;
	}

	@Override
	public final Spliterator<Integer> spliterator()
	{
		// The spliterator covers only the range of the shared array.
		return IntSpliterators.spliterator(from, to, values);
	}

	@Override
	public final List<Integer> subList(int fromIndex, int toIndex)
	{
		ApduCommands.checkRange(fromIndex, toIndex, size());
		// An empty range returns the immutable emptyList. Otherwise the bounds are shifted by
		// from; with from 3, subList(1,4) views array indexes 3 plus 1 up to 3 plus 4, that is
		// [4,7).
		return fromIndex == toIndex ? Collections.emptyList() :
			new IntRangeList(fromIndex + from, toIndex + from, values);
	}

	@Override
	public final String toString()
	{
		// Capacity is a guess of 5 characters per element.
		final StringBuilder sb = new StringBuilder(5 * size()).append('[');
		final int[] aux = values;
		int i = from;
		sb.append(aux[i]); //size >= 1
		while (true)
		{
			i += 1;
			if (i < to)
				sb.append(", ").append(aux[i]);
			else
				break;
		}
		return sb.append(']').toString();
	}
}
