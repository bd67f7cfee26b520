package be.ciger.util;

import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;

/**
 * Remplaçant (stubs/) de la classe DateUtil de la bibliothèque utilitaire be.ciger.util,
 * qui n'est servie par aucun dépôt : seuls les membres appelés par dg2.hydro.helper.
 * Un jour est compté en jours depuis le 1er janvier 1970 (date du calendrier local).
 */

public class DateUtil {

    private static final String[] nomMois = new DateFormatSymbols(Locale.FRENCH).getMonths();
    private static final String[] sigleMois = { "jan", "fév", "mar", "avr", "mai", "jun",
                                                "jul", "aoû", "sep", "oct", "nov", "déc" };

    /** @return numéro du jour de la date (calendrier local) */
    public static long getJour(Date d) {
        return date(d).toEpochDay();
    }

    /** @return minuit local du jour */
    public static Date fromJour(long jour) {
        return Date.from(LocalDate.ofEpochDay(jour).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * @return nombre de jours des mois moisDeb..moisFin, comptés depuis le mois du jour (0)
     */
    public static long nbJoursMois(long jour, int moisDeb, int moisFin) {
        if (moisFin < moisDeb)
            return 0;
        LocalDate m = LocalDate.ofEpochDay(jour).withDayOfMonth(1);
        return ChronoUnit.DAYS.between(m.plusMonths(moisDeb), m.plusMonths(moisFin + 1));
    }

    /**
     * Formate une date : YYYY (année), MMMM (nom du mois), MMM (sigle du mois), DD (jour) ;
     * les autres caractères sont gardés.
     */
    public static String format(Date d, String pattern) {
        LocalDate l = date(d);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < pattern.length(); ) {
            if (pattern.startsWith("YYYY", i)) {
                s.append(l.getYear());
                i += 4;
            } else if (pattern.startsWith("MMMM", i)) {
                s.append(getNomMois(l.getMonthValue() - 1));
                i += 4;
            } else if (pattern.startsWith("MMM", i)) {
                s.append(getSigleMois(l.getMonthValue() - 1));
                i += 3;
            } else if (pattern.startsWith("DD", i)) {
                s.append(String.format("%02d", l.getDayOfMonth()));
                i += 2;
            } else
                s.append(pattern.charAt(i++));
        }
        return s.toString();
    }

    /** @return nom du mois (0 : janvier) */
    public static String getNomMois(int mois) { return nomMois[mois]; }

    /** @return sigle de 3 lettres du mois (0 : janvier) */
    public static String getSigleMois(int mois) { return sigleMois[mois]; }

    private static LocalDate date(Date d) {
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
