import dg2.hydro.helper.GDef;
import dg2.hydro.helper.GKit;
import dg2.hydro.helper.GKitIO;
import dg2.hydro.helper.Mesure;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Exemple du paquet de graphes : une série journalière sur un axe de dates, avec une marque.
 * Un clic sonde la courbe, un rectangle tiré zoome, Échap ou clic droit revient au graphe entier.
 * Lancement : java -cp target/hyapplet.jar examples/ExempleGraphe.java
 */

public class ExempleGraphe {

    public static void main(String[] args) {
        double[] val = new double[365];
        for (int i = 0; i < val.length; i++)
            val[i] = 6 + 4 * Math.cos(2 * Math.PI * (i - 20) / 365) + 3 * Math.pow(Math.sin(i / 9.0), 8);
        Mesure m = new Mesure();
        m.setCodeMesure("7132");
        m.setMesure("7132");
        m.setRiviere("Rivière");
        m.setNom("Station");
        m.setPasTemps(GDef.PAS_J);
        m.setDebut(new GregorianCalendar(2023, Calendar.JANUARY, 1).getTime());
        m.setVal(val);

        GKitIO g = new GKitIO();
        Frame f = new Frame("Exemple de graphe");
        f.add(g);
        f.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { System.exit(0); }
        });
        f.pack();
        f.setVisible(true);
        g.OuvrirGraphe(1, GKit.G_NORM, GDef.PAS_J);
        g.DefAxeX(GKit.L_DATE, true, "");
        g.DefAxeY(GKit.A_LIN, GKit.L_NOMBRE, true, "", 0);
        g.DefCourbe(0, GKit.C_DROITE, false, false, false, m);
        g.setMarques(new double[] { 10 }, new String[] { "Alerte" });
        g.SetRedraw(true);
    }
}
