/*
 * Drives a GKitIO graph shown in a real Frame with synthetic AWT mouse and key events, and checks
 * the probe message, the zoom state, the date and log axes and some drawn pixels. graphe() opens
 * the frame and the graph, courbes() defines the axes and curves and redraws, and px/py turn a
 * point index and value into the pixel the graph uses, so clicks land exactly on data. The
 * anonymous GKitIO subclass records each string passed to TracerTexte during the last SetRedraw
 * into textes, which tests search for titles and axis labels.
 */
package dg2.hydro.helper;

import static org.junit.jupiter.api.Assertions.*;

import be.ciger.util.DateUtil;
import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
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

    /**
     * Set by each graphe() call; a test that builds a second graph disposes the first frame
     * itself, since fermer() only sees the last one.
     */
    Frame frame;
    // textes dessinés par le dernier SetRedraw
    List<String> textes = new ArrayList<>();

    @AfterEach
    void fermer() {
        frame.dispose();
    }

    GKitIO graphe(int n, int type, int pas) {
        GKitIO g = new GKitIO() {
            // Clearing before the redraw limits textes to strings from this redraw, so an earlier
            // title cannot satisfy a later contains() check.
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
        // Callers pass int constants, narrowed here to the byte parameters.
        g.OuvrirGraphe(n, (byte) type, (byte) pas);
        return g;
    }

    // axes et courbes (droites), puis dessin
    static void courbes(GKitIO g, int libX, int axeY, Mesure... m) {
        // Only the rank axis gets a title, "Rang".
        g.DefAxeX((byte) libX, false, libX == GKit.L_RANG ? "Rang" : "");
        g.DefAxeY((byte) axeY, GKit.L_NOMBRE, false, "", 0);
        // Curve i is the i-th Mesure argument, each drawn as straight segments with the three
        // flags off.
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
        // Months are 1-based here and shifted for GregorianCalendar, whose months start at 0;
        // date(2023, 3, 1) is 1 March 2023.
        return new GregorianCalendar(a, m - 1, j).getTime();
    }

    // série en dents de scie : base + 1, 2, .. 10, 1, 2, ..
    static double[] dents(int n, double base) {
        // With base 0, index 44 gives 44 % 10 + 1 = 5 and index 16 gives 7; tests use this to aim
        // at a point of known value.
        double[] v = new double[n];
        for (int i = 0; i < n; i++)
            v[i] = base + i % 10 + 1;
        return v;
    }

    // position (pixels) du point j de valeur v
    static int px(GKit g, int j) {
        // Centre of slot j among the visible points jdeb..jfin: with jdeb 0 and jfin 120, point 44
        // sits 44.5/120 of fXw right of fX0, then fScaleX gives device pixels; reading jdeb and
        // jfin makes it follow the current zoom.
        return (int) Math.round((g.fX0 + (j - g.jdeb + 0.5) * g.fXw / (g.jfin - g.jdeb)) * g.fScaleX);
    }

    static int py(GKit g, double v) {
        // A log axis measures down from logmax in decades, a linear one down from fMaxAY; both use
        // the vertical scale of curve 0.
        double y = g.cAxeY == GKit.A_LOG ? g.logmax - Math.log10(v) : g.fMaxAY - v;
        return (int) Math.round((g.fY0 + y * g.ValueData[0].fYScale) * g.fScaleY);
    }

    static void souris(GKitIO g, int id, int x, int y, int mod) {
        // Any nonzero modifier also makes it a BUTTON3 event, which is how tests send a right
        // click; dispatchEvent runs the graph's handling on the test thread.
        g.dispatchEvent(new MouseEvent(g, id, 0, mod, x, y, 1, false,
                mod == 0 ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3));
    }

    // attend que c ait le clavier
    static void attendre(Component c) throws Exception {
        // Polls at most 100 × 20 ms = 2 s and returns without failing if focus never arrives,
        // leaving a later assertion to fail.
        for (int i = 0; i < 100 && !c.isFocusOwner(); i++)
            Thread.sleep(20);
    }

    static void cliquer(GKitIO g, int x, int y) {
        souris(g, MouseEvent.MOUSE_PRESSED, x, y, 0);
        souris(g, MouseEvent.MOUSE_RELEASED, x, y, 0);
    }

    static void tirer(GKitIO g, int x1, int y1, int x2, int y2) {
        // Press, one drag to the end point, then release, so the rectangle spans both points.
        souris(g, MouseEvent.MOUSE_PRESSED, x1, y1, 0);
        souris(g, MouseEvent.MOUSE_DRAGGED, x2, y2, 0);
        souris(g, MouseEvent.MOUSE_RELEASED, x2, y2, 0);
    }

    /**
     * One daily sawtooth curve of n values from 1 January 2023, with date labels and a linear
     * axis.
     */
    GKitIO journalier(int n) {
        GKitIO g = graphe(1, GKit.G_NORM, GDef.PAS_J);
        courbes(g, GKit.L_DATE, GKit.A_LIN, mesure("7132", date(2023, 1, 1), dents(n, 0)));
        return g;
    }

    @Test
    void sondageDonneValeurEtDate() {
        GKitIO g = journalier(120);
        // Point 44 has value 5 and falls on 1 January + 44 days, 14 February.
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
        courbes(g, GKit.L_DATE, GKit.A_LIN, mesure("7131", date(2023, 3, 1), dents(72, 0)));
        // Index 30 of the hourly series has value 30 % 10 + 1 = 1.
        cliquer(g, px(g, 30), py(g, 1));
        assertEquals("    H (m) = 1.000    le 02 mars 2023 à 7h", g.msg.getText());

        // Reopening the same graph replaces the hourly curve with a daily one on a rank axis;
        // point 16, value 7, is reported as rank 17, one above its index.
        g.OuvrirGraphe(1, GKit.G_NORM, GDef.PAS_J);
        courbes(g, GKit.L_RANG, GKit.A_LIN, mesure("7132", date(2023, 1, 1), dents(100, 0)));
        cliquer(g, px(g, 16), py(g, 7));
        assertEquals("7132    Débit (m³/s) = 7.000    rang = 17", g.msg.getText());
        assertEquals(g.crColor[4], g.msg.getForeground());
    }

    @Test
    void zoomPuisRetour() throws Exception {
        GKitIO g = journalier(120);
        // le clavier est d'abord à un bouton, comme dans l'applet
        Button b = new Button("Bouton");
        frame.add(b, "South");
        frame.pack();
        b.requestFocus();
        attendre(b);
        // Drags from point 30 at 8 down to point 60 at 2: the zoom keeps 30..60, jfin 61 being one
        // past the last kept point, clips values to about 2..8, and the title runs from day 30 (31
        // January) to day 60 (2 March).
        tirer(g, px(g, 30), py(g, 8), px(g, 60), py(g, 2));
        assertTrue(g.bClip);
        assertEquals(30, g.jdeb);
        assertEquals(61, g.jfin);
        assertEquals(2, g.fClipMin, 0.1);
        assertEquals(8, g.fClipMax, 0.1);
        assertTrue(textes.contains("Débits journaliers - 31 janvier 2023 au 02 mars 2023"));

        // Échap, envoyé à qui a le clavier
        attendre(g);
        // Posted to the frame through the system queue, the focus manager hands the key to the
        // focus owner, which attendre(g) waited to be the graph.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, (char) Event.ESCAPE));
        // An empty task run with invokeAndWait returns only after the queued Escape has been
        // dispatched, so the assertions see its effect.
        EventQueue.invokeAndWait(() -> {});
        assertFalse(g.bClip);
        assertEquals(0, g.jdeb);
        assertEquals(120, g.jfin);

        tirer(g, px(g, 30), py(g, 8), px(g, 60), py(g, 2));
        // A nonzero modifier makes this a BUTTON3 press, a right click, which must also restore
        // the full range.
        souris(g, MouseEvent.MOUSE_PRESSED, 10, 10, InputEvent.META_MASK);
        assertFalse(g.bClip);
        assertEquals(120, g.jfin);
    }

    @Test
    void axeDesDates() {
        // horaire : 48 valeurs, deux jours
        GKitIO g = graphe(1, GKit.G_NORM, GDef.PAS_H);
        courbes(g, GKit.L_DATE, GKit.A_LIN, mesure("7131", date(2023, 3, 1), dents(48, 0)));
        assertTrue(textes.contains("Hauteurs horaires - 01 mars 2023 au 02 mars 2023"));
        // lDateF is the day after the last value: 48 hours from 1 March end on 2 March, so 3
        // March.
        assertEquals(DateUtil.getJour(date(2023, 3, 3)), g.ValueData[0].lDateF);

        frame.dispose();
        g = journalier(365);
        assertTrue(textes.contains("Débits journaliers - 01 janvier 2023 au 31 décembre 2023"));
        // 365 days end on 31 December, so lDateF is 1 January 2024.
        assertEquals(DateUtil.getJour(date(2024, 1, 1)), g.ValueData[0].lDateF);
        // Month abbreviations such as "fév" and the year are expected as separate drawn labels.
        assertTrue(textes.contains("fév") && textes.contains("2023"));

        // mensuel, libellés en nombres
        frame.dispose();
        g = graphe(1, GKit.G_NORM, GDef.PAS_M);
        courbes(g, GKit.L_NOMBRE, GKit.A_LIN, mesure("7135", date(2023, 1, 1), dents(14, 0)));
        assertTrue(textes.contains("Pluies mensuelles - 01 janvier 2023 au 01 février 2024"));
        // 14 monthly values from January 2023 end in February 2024; lDateF is the next month, 1
        // March 2024.
        assertEquals(DateUtil.getJour(date(2024, 3, 1)), g.ValueData[0].lDateF);
        assertTrue(textes.contains("14"));
    }

    // -- erreurs corrigées ------------------------------------------------------------

    static double[] log(int n) {
        double[] v = new double[n];
        for (int i = 0; i < n; i++)
            v[i] = Math.pow(10, 3.0 * i / (n - 1)) / 20;   // 0.05 .. 50
        return v;
    }

    @Test
    void axeLogarithmique() {
        GKitIO g = graphe(2, GKit.G_NORM, GDef.PAS_J);
        // v2 is 8 times v1, 0.4 .. 400, so both curves together span 0.05 .. 400 and the expected
        // axis rounds out to whole decades 0.01 .. 1000.
        double[] v1 = log(100), v2 = new double[100];
        for (int i = 0; i < 100; i++)
            v2[i] = v1[i] * 8;
        g.setMarques(new double[] { 5 }, new String[] { "Alerte" });
        courbes(g, GKit.L_DATE, GKit.A_LOG, mesure("7132", date(2023, 1, 1), v1), mesure("7132", date(2023, 1, 1), v2));
        // axe de 0.01 à 1000, libellés à 2 décimales
        assertEquals(0.01, g.axemin, 1e-12);
        assertEquals(1000, g.axemax, 1e-9);
        assertTrue(textes.contains("0.01"));
        // la marque à sa place sur l'axe logarithmique
        double ty = g.fY0 + (g.logmax - Math.log10(5)) * g.ValueData[0].fYScale;
        assertEquals((int) (ty / g.fSizeY * GKit.PREFY), g.marquesY[0]);
        // le sondage choisit la courbe cliquée
        cliquer(g, px(g, 50), py(g, v1[50]));
        assertTrue(g.msg.getText().startsWith("    Débit (m³/s) = " + String.format(java.util.Locale.ROOT, "%.3f", v1[50])));
        assertEquals(g.crColor[1], g.msg.getForeground());
    }

    @Test
    void zeroEnDoubleLigneEtCroixVisible() throws Exception {
        GKitIO g = journalier(120);
        // Off-screen image of the last redraw; the zero line at py0 must be two pixels thick, rows
        // y0 and y0 + 1 both black.
        BufferedImage im = (BufferedImage) g.getImage();
        int x = px(g, 55), y0 = (int) (g.py0 * g.fScaleY);
        assertEquals(0, im.getRGB(x, y0) & 0xffffff);
        assertEquals(0, im.getRGB(x, y0 + 1) & 0xffffff);
        // la croix du sondage, dessinée à l'écran
        Robot r = new Robot();
        // Waits for pending events so the window is painted before the click.
        r.waitForIdle();
        cliquer(g, px(g, 44), py(g, 5));
        Toolkit.getDefaultToolkit().sync();
        Point p = g.getLocationOnScreen();
        // 21 × 21 capture centred on the probe cross at (nMarkX1, nMarkY1); pixels 8 above and
        // below the centre, (10, 2) and (10, 18), must not be white, so the cross reaches that
        // far.
        BufferedImage ecran = r.createScreenCapture(new Rectangle(p.x + g.nMarkX1 - 10, p.y + g.nMarkY1 - 10, 21, 21));
        assertNotEquals(0xffffff, ecran.getRGB(10, 2) & 0xffffff);
        assertNotEquals(0xffffff, ecran.getRGB(10, 18) & 0xffffff);
    }

    @Test
    void bordDroitDuGraphe() {
        GKitIO g = journalier(120);
        int bord = (int) Math.round((g.fX0 + g.fXw) * g.fScaleX);
        // A click exactly on the right edge, fX0 + fXw in device pixels, maps to the last point,
        // index 119, 30 April.
        cliquer(g, bord, py(g, 10));
        assertTrue(g.msg.getText().endsWith("le 30 avril 2023"));
        // Dragging 5 pixels past the edge keeps the zoom end at 120, the series length.
        tirer(g, px(g, 100), py(g, 8), bord + 5, py(g, 2));
        assertEquals(100, g.jdeb);
        assertEquals(120, g.jfin);
    }

    @Test
    void rangADeuxCourbes() {
        GKitIO g = graphe(2, GKit.G_NORM, GDef.PAS_J);
        // The second curve has base 20: at index 16 it is 27 while the first is 7, so a click at
        // 27 selects the second curve, crColor[2].
        courbes(g, GKit.L_RANG, GKit.A_LIN, mesure("7132", date(2023, 1, 1), dents(100, 0)), mesure("7132", date(2023, 1, 1), dents(100, 20)));
        cliquer(g, px(g, 16), py(g, 27));
        assertTrue(g.msg.getText().endsWith("rang = 17"));
        assertEquals(g.crColor[2], g.msg.getForeground());
    }

    @Test
    void plusieursPeriodesComparees() {
        GKitIO g = graphe(2, GKit.G_MULTIP, GDef.PAS_M);
        // With G_MULTIP, lDateF is expected to be the first day of each curve's last month, unlike
        // the month after as with G_NORM.
        courbes(g, GKit.L_NOMBRE, GKit.A_LIN, mesure("7132", date(2019, 1, 1), dents(12, 0)), mesure("7132", date(2019, 2, 1), dents(12, 20)));
        assertEquals(DateUtil.getJour(date(2019, 12, 1)), g.ValueData[0].lDateF);
        assertEquals(DateUtil.getJour(date(2020, 1, 1)), g.ValueData[1].lDateF);
        // légende : période de chaque courbe (format court ou long selon la largeur)
        assertTrue(textes.contains("01fév2019-01jan2020") || textes.contains("(01 février 2019 au 01 janvier 2020)"));
        // Point 1 at 22 lies on the second curve, whose index 1 is March 2019.
        cliquer(g, px(g, 1), py(g, 22));
        assertTrue(g.msg.getText().endsWith("le 01 mars 2019"));
    }
}
