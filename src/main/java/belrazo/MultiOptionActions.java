/*
 * Maps an options-menu action id to its constant name with a fixed switch. Ids outside 1 to 11,
 * including 0 and negatives, give the four-character text null rather than a null reference.
 */
package belrazo;

/**
 * Names of the options-menu actions, by their value 1 to 11 (the name MultiOptionItem parcels).
 */
public final class MultiOptionActions {
    private MultiOptionActions() {
    }

    public static String name(int actionId) {
        switch (actionId) {
            case 1:
                return "SEPARADOR";
            case 2:
                return "LISTAR_INICIDENCIAS";
            case 3:
                return "CAMBIAR_CODIGO";
            case 4:
                return "HABILITAR_MODO_KIOSKO";
            case 5:
                return "DESHABILITAR_MODO_KIOSKO";
            case 6:
                return "CREAR_CODIGO";
            case 7:
                return "SELECCIONAR_INCIDENCIA";
            case 8:
                return "SALIR_APP_MODO_KIOSKO";
            case 9:
                return "SALIR_APP";
            case 10:
                return "REFRESH_SYNC";
            case 11:
                return "EMP_LINK_NFC_TAG";
            default:
                // Callers always get a non-null String; for example, 12 gives "null".
                return "null";
        }
    }
}
