package be.ciger.util;

import java.util.Locale;

/**
 * Remplaçant (stubs/) de la classe NumberUtil de la bibliothèque utilitaire be.ciger.util,
 * qui n'est servie par aucun dépôt : seul le membre appelé par dg2.hydro.helper.
 */

public class NumberUtil {

    /** @return la valeur avec exactement nDec décimales, séparateur '.', sans groupement */
    public static String formatDouble(double v, int nDec) {
        return String.format(Locale.ROOT, "%." + nDec + "f", v);
    }
}
