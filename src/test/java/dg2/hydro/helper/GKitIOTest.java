package dg2.hydro.helper;

import static org.junit.jupiter.api.Assertions.*;

import be.ciger.util.DateUtil;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Le graphe interactif dans un cadre montré : sondage, zoom, axe des dates.
 */
class GKitIOTest {

    Frame frame;
    // textes dessinés par le dernier SetRedraw
    List<String> textes = new ArrayList<>();

    @AfterEach
    void fermer() {
        frame.dispose();
    }

    GKitIO graphe(int n, int type, int pas) {
        GKitIO g = new GKitIO() {
            public void SetRedraw(boolean b) {
                textes.clear();
                super.SetRedraw(b);
            }
            public int TracerTexte(Graphics gr, double x, double y, String s) {
                textes.add(s);
                return super.TracerTexte(gr, x, y, s);
            }
        };
        frame = new Frame();
        frame.add(g);
        frame.pack();
        frame.setVisible(true);
        g.OuvrirGraphe(n, (byte) type, (byte) pas);
        return g;
    }

    // axes et courbes (droites), puis dessin
    static void courbes(GKitIO g, int libX, int axeY, Mesure... m) {
        g.DefAxeX((byte) libX, false, libX == GKit.L_RANG ? "Rang" : "");
        g.DefAxeY((byte) axeY, GKit.L_NOMBRE, false, "", 0);
        for (int i = 0; i < m.length; i++)
            g.DefCourbe(i, GKit.C_DROITE, false, false, false, m[i]);
        g.SetRedraw(true);
    }

    static Mesure mesure(String code, Date debut, double[] val) {
        Mesure m = new Mesure();
        m.setCodeMesure(code);
        m.setMesure(code);
        m.setRiviere("Rivière");
        m.setNom("Station");
        m.setDebut(debut);
        m.setVal(val);
        return m;
    }

    static Date date(int a, int m, int j) {
        return new GregorianCalendar(a, m - 1, j).getTime();
    }

    // série journalière : 1, 2, .. 10, 1, 2, ..
    static double[] dents(int n) {
        double[] v = new double[n];
        for (int i = 0; i < n; i++)
            v[i] = i % 10 + 1;
        return v;
    }

    // position (pixels) du point j de valeur v
    static int px(GKit g, int j) {
        return (int) Math.round((g.fX0 + (j - g.jdeb + 0.5) * g.fXw / (g.jfin - g.jdeb)) * g.fScaleX);
    }

    static int py(GKit g, double v) {
        double y = g.cAxeY == GKit.A_LOG ? g.logmax - Math.log10(v) : g.fMaxAY - v;
        return (int) Math.round((g.fY0 + y * g.ValueData[0].fYScale) * g.fScaleY);
    }

    static void souris(GKitIO g, int id, int x, int y, int mod) {
        g.dispatchEvent(new MouseEvent(g, id, 0, mod, x, y, 1, false,
                mod == 0 ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3));
    }

    static void cliquer(GKitIO g, int x, int y) {
        souris(g, MouseEvent.MOUSE_PRESSED, x, y, 0);
        souris(g, MouseEvent.MOUSE_RELEASED, x, y, 0);
    }

    static void tirer(GKitIO g, int x1, int y1, int x2, int y2) {
        souris(g, MouseEvent.MOUSE_PRESSED, x1, y1, 0);
        souris(g, MouseEvent.MOUSE_DRAGGED, x2, y2, 0);
        souris(g, MouseEvent.MOUSE_RELEASED, x2, y2, 0);
    }

    GKitIO journalier(int n) {
        GKitIO g = graphe(1, GKit.G_NORM, GDef.PAS_J);
        courbes(g, GKit.L_DATE, GKit.A_LIN, mesure("7132", date(2023, 1, 1), dents(n)));
        return g;
    }

    @Test
    void sondageDonneValeurEtDate() {
        GKitIO g = journalier(120);
        cliquer(g, px(g, 44), py(g, 5));
        assertEquals("    Débit (m³/s) = 5.000    le 14 février 2023", g.msg.getText());
        assertEquals(g.crColor[1], g.msg.getForeground());
        // hors du graphe : message effacé
        cliquer(g, 2, 2);
        assertEquals("", g.msg.getText());
    }

    @Test
    void sondageHoraireEtRang() {
        GKitIO g = graphe(1, GKit.G_NORM, GDef.PAS_H);
        courbes(g, GKit.L_DATE, GKit.A_LIN, mesure("7131", date(2023, 3, 1), dents(72)));
        cliquer(g, px(g, 30), py(g, 1));
        assertEquals("    H (m) = 1.000    le 02 mars 2023 à 7h", g.msg.getText());

        g.OuvrirGraphe(1, GKit.G_NORM, GDef.PAS_J);
        courbes(g, GKit.L_RANG, GKit.A_LIN, mesure("7132", date(2023, 1, 1), dents(100)));
        cliquer(g, px(g, 16), py(g, 7));
        assertEquals("7132    Débit (m³/s) = 7.000    rang = 17", g.msg.getText());
        assertEquals(g.crColor[4], g.msg.getForeground());
    }

    @Test
    void zoomPuisRetour() {
        GKitIO g = journalier(120);
        tirer(g, px(g, 30), py(g, 8), px(g, 60), py(g, 2));
        assertTrue(g.bClip);
        assertEquals(30, g.jdeb);
        assertEquals(61, g.jfin);
        assertEquals(2, g.fClipMin, 0.1);
        assertEquals(8, g.fClipMax, 0.1);
        assertTrue(textes.contains("Débits journaliers - 31 janvier 2023 au 02 mars 2023"));

        g.dispatchEvent(new KeyEvent(g, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, (char) Event.ESCAPE));
        assertFalse(g.bClip);
        assertEquals(0, g.jdeb);
        assertEquals(120, g.jfin);

        tirer(g, px(g, 30), py(g, 8), px(g, 60), py(g, 2));
        souris(g, MouseEvent.MOUSE_PRESSED, 10, 10, InputEvent.META_MASK);
        assertFalse(g.bClip);
        assertEquals(120, g.jfin);
    }

    @Test
    void axeDesDates() {
        // horaire : 48 valeurs, deux jours
        GKitIO g = graphe(1, GKit.G_NORM, GDef.PAS_H);
        courbes(g, GKit.L_DATE, GKit.A_LIN, mesure("7131", date(2023, 3, 1), dents(48)));
        assertTrue(textes.contains("Hauteurs horaires - 01 mars 2023 au 02 mars 2023"));
        assertEquals(DateUtil.getJour(date(2023, 3, 3)), g.ValueData[0].lDateF);

        frame.dispose();
        g = journalier(365);
        assertTrue(textes.contains("Débits journaliers - 01 janvier 2023 au 31 décembre 2023"));
        assertEquals(DateUtil.getJour(date(2024, 1, 1)), g.ValueData[0].lDateF);
        assertTrue(textes.contains("fév") && textes.contains("2023"));

        // mensuel, libellés en nombres
        frame.dispose();
        g = graphe(1, GKit.G_NORM, GDef.PAS_M);
        courbes(g, GKit.L_NOMBRE, GKit.A_LIN, mesure("7135", date(2023, 1, 1), dents(14)));
        assertTrue(textes.contains("Pluies mensuelles - 01 janvier 2023 au 01 février 2024"));
        assertEquals(DateUtil.getJour(date(2024, 3, 1)), g.ValueData[0].lDateF);
        assertTrue(textes.contains("14"));
    }
}
