package dg2.hydro.helper;

/**
 * Définitions globales
 * classe helper graphes
 * (package externe)
 */

public class GDef {

    public static final String   cMark = "ox+*#=";
    public static final double[] fTabEch  = {  1.0,  2.0,  4.0,   5.0 };
    public static final double[] fTabStep = {  1.0,  2.0,  2.5,   5.0 };
    public static final int[]    nNbDec   = {  0   ,  0   ,  1   ,    0 };

    // pas de temps des données
    public static final byte PAS_H = 0;         // hdata
    public static final byte PAS_J = 1;         // jdata
    public static final byte PAS_M = 2;         // mdata

    // affichage annexe
    private static final String[] libPas = { "horaires", "horaires", "journaliers", "journalières", "mensuels", "mensuelles" };
    private static String   codeT = "125";
    private static String[] libType = { "Hauteurs", "Débits", "Pluies" };
    private static String[] unites = { "H (m)", "Débit (m³/s)", "P (mm)" };
    // accord de genre
    private static int[] accord = { 1, 0, 1 };

    // nombre max d'échelles
    public static final int MAXECH = fTabEch.length;

    // valeur absente
    public static final double NO_VAL_FLOAT = -9999.0;

    // seuil en dessous duquel une valeur est considérée absente
    public static final double THRESH_VAL_FLOAT = -9990.0;

    // dimension virtuelle page A4
    public static final double A4HEIGHT = 210;
    public static final double NOVALHEIGHT = 3;

    /** @return libellé type de données */
    public static String getLibType(int typeMesure) { return libType[typeMesure]; }
    /** @return libellé type de données */
    public static String getLibType(String codeMesure) { return libType[getTypeMesure(codeMesure)]; }
    /**
     * Libellés type de données
     * @return libellé type de données et pas de données
     */
    public static String getLibTypePas(int typeMesure, byte pas) { return libType[typeMesure] + " " + libPas[2*pas+accord[typeMesure]]; }
    /**
     * Libellés type de données
     * @return libellé type de données et pas de données
     */
    public static String getLibTypePas(String codeMesure, byte pas) { return getLibTypePas(getTypeMesure(codeMesure), pas); }
    /** @return libellé unités de données */
    public static String getUnites(int typeMesure) { return unites[typeMesure]; }
    /** @return libellé unités de données */
    public static String getUnites(String codeMesure) { return getUnites(getTypeMesure(codeMesure)); }
    /** @return type selon code mesure */
    public static int getTypeMesure(String codeMesure) {
        int type = 0;
        if (codeMesure.length() > 0) {
            type = codeT.indexOf(codeMesure.charAt(codeMesure.length()-1));
            if (type < 0)
                type = 0; // défaut
        }
        return type;
    }

}
