/*
 * Runs HyAppletClassee inside a shown Frame against a local ServeurMesures started once on a free
 * port, reading CSV series written to a temporary folder. lancer() passes parameters through an
 * AppletStub, calls init() then start(), and finds the GKitIO the applet built; tests then read
 * its ValueData curves and press the applet's buttons. From the assertions, ValueData[0] holds the
 * chosen years classed from highest to lowest and, when present, [1], [2] and [3] hold P90, P50
 * and P10 by rank.
 */
package dg2.hydro.helper;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import dg2.hyapplet.HyAppletClassee;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import serveur.ServeurMesures;

/**
 * Les travaux de l'applet, lancée comme par son hôte, avec le serveur remplaçant.
 * Série synthétique : le jour j de l'année A vaut (A - 2000) + j / 1000.
 */
class HyAppletClasseeTest {

    @TempDir
    static Path dossier;
    static HttpServer serveur;
    Frame frame;
    HyAppletClassee applet;

    @BeforeAll
    static void demarrer() throws Exception {
        // 1002 : 10 années complètes (2001-2010) et 2011 incomplète ; 2002 : 2 années complètes
        serie("1002", LocalDate.of(2001, 1, 1), LocalDate.of(2011, 3, 31));
        serie("2002", LocalDate.of(2001, 1, 1), LocalDate.of(2002, 12, 31));
        // Port 0 picks a free port; lancer reads it back from the server address.
        serveur = ServeurMesures.demarrer(0, dossier.toFile());
    }

    static void serie(String code, LocalDate d, LocalDate fin) throws Exception {
        StringBuilder s = new StringBuilder();
        for (; !d.isAfter(fin); d = d.plusDays(1))
            s.append(d).append(';').append((d.getYear() - 2000) + d.getDayOfYear() / 1000.0).append('\n');
        Files.writeString(dossier.resolve(code + ".csv"), s);
    }

    @AfterAll
    static void arreter() {
        serveur.stop(0);
    }

    @AfterEach
    void fermer() {
        frame.dispose();
    }

    GKitIO lancer(String code, int annee, int anneeFin, int debut, int fin) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("mesure", code);
        p.put("annee", "" + annee);
        // anneeFin is sent only for a multi-year request.
        if (anneeFin != annee)
            p.put("anneeFin", "" + anneeFin);
        p.put("debut", "" + debut);
        p.put("fin", "" + fin);
        URL base = new URL("http://localhost:" + serveur.getAddress().getPort() + "/");
        applet = new HyAppletClassee();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String n) { return p.get(n); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int w, int h) {}
        });
        // comme javaws : cadre montré, puis init() et start()
        frame = new Frame();
        frame.add(applet);
        frame.setSize(620, 430);
        frame.setVisible(true);
        applet.init();
        applet.start();
        return (GKitIO) chercher(applet, GKitIO.class, null);
    }

    /**
     * Depth-first, returning the first match; a label is compared only when given, and then k is
     * cast to Button, so labels go with type Button only.
     */
    static Component chercher(Container c, Class<?> type, String label) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (label == null || label.equals(((Button) k).getLabel())))
                return k;
            Component t = k instanceof Container ? chercher((Container) k, type, label) : null;
            if (t != null)
                return t;
        }
        return null;
    }

    Button bouton(String label) {
        return (Button) chercher(applet, Button.class, label);
    }

    void presser(String label) {
        Button b = bouton(label);
        // Dispatched directly, so the button's listeners run on the test thread before presser
        // returns.
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
    }

    @Test
    void uneAnneeAvecLesTroisPercentiles() throws Exception {
        GKitIO g = lancer("1002", 2003, 2003, 2001, 2011);
        assertEquals(4, g.ValueData.length);
        assertEquals(365, g.ValueData[0].fVal.length);
        // 2003 classed downwards: day 365 (3.365) first, day 1 (3.001) last.
        assertEquals(3.365, g.ValueData[0].fVal[0], 1e-9);
        assertEquals(3.001, g.ValueData[0].fVal[364], 1e-9);
        // rang 1 : 1.365 .. 10.365 (années bissextiles 2004 et 2008 : x.366)
        assertEquals(9.465, g.ValueData[1].fVal[0], 1e-9);   // P90
        assertEquals(5.865, g.ValueData[2].fVal[0], 1e-9);   // P50
        assertEquals(2.265, g.ValueData[3].fVal[0], 1e-9);   // P10
        assertNotNull(g.getImage());
    }

    @Test
    void p50SeulSansP10() throws Exception {
        GKitIO g = lancer("2002", 2001, 2001, 2001, 2002);
        assertEquals(2, g.ValueData.length);
        // Two complete years, fewer than the server's ten for P10 and P90, so only P50 comes back:
        // at rank 0, halfway between 1.365 and 2.365.
        assertEquals(1.5 + 0.365, g.ValueData[1].fVal[0], 1e-9);
    }

    @Test
    void percentilesIndisponibles() throws Exception {
        HttpServer s = serveur;
        // A second server without the percentile context; lancer uses whatever the serveur field
        // holds, so it is swapped in and restored in finally while the first keeps running.
        serveur = ServeurMesures.demarrer(0, dossier.toFile());
        serveur.removeContext("/hymesclasseeperc.do");
        try {
            GKitIO g = lancer("1002", 2003, 2003, 2001, 2011);
            assertEquals(1, g.ValueData.length);
            assertEquals(3.365, g.ValueData[0].fVal[0], 1e-9);
            // After the failed percentile request the cursor must end as the default one.
            assertEquals(Cursor.DEFAULT_CURSOR, applet.getCursor().getType());
        } finally {
            serveur.stop(0);
            serveur = s;
        }
    }

    @Test
    void plusieursAnneesUneCourbe() throws Exception {
        GKitIO g = lancer("1002", 2001, 2002, 2001, 2011);
        assertEquals(1, g.ValueData.length);
        // 2001 and 2002 make one curve of 730 values, 2.365 at the top and 1.001 at the bottom.
        assertEquals(730, g.ValueData[0].fVal.length);
        assertEquals(2.365, g.ValueData[0].fVal[0], 1e-9);
        assertEquals(1.001, g.ValueData[0].fVal[729], 1e-9);
    }

    @Test
    void anneeIncompleteEffacee() throws Exception {
        GKitIO g = lancer("1002", 2011, 2011, 2001, 2011);
        // 2011 has only 90 values, so the river label is expected to be flagged and every value
        // blanked to NO_VAL_FLOAT.
        assertTrue(g.ValueData[0].mes.getRiviere().endsWith("données incomplètes"));
        for (double v : g.ValueData[0].fVal)
            assertEquals(GDef.NO_VAL_FLOAT, v);
    }

    @Test
    void anneeSuivanteEtPrecedente() throws Exception {
        GKitIO g = lancer("1002", 2009, 2009, 2008, 2010);
        // Browsing is bounded by debut 2008 and fin 2010, so from 2009 both buttons are enabled.
        assertTrue(bouton("Année précédente").isEnabled() && bouton("Année suivante").isEnabled());
        presser("Année suivante");
        assertEquals(2010, applet.getAnnee());
        assertEquals(10.365, g.ValueData[0].fVal[0], 1e-9);
        assertFalse(bouton("Année suivante").isEnabled());
        presser("Année précédente");
        presser("Année précédente");
        // Two steps back reach 2008, a leap year, so its top value is day 366, 8.366, and at debut
        // Année précédente turns off.
        assertEquals(8.366, g.ValueData[0].fVal[0], 1e-9);
        assertFalse(bouton("Année précédente").isEnabled());
        assertTrue(bouton("Année suivante").isEnabled());
    }
}
