/*
 * Shows one measurement point's daily values for a chosen year against rank, with percentile
 * curves, and lets the user step the period year by year. init reads the applet parameters, builds
 * the graph panel and its two buttons, and loads the 10, 50 and 90 percentile curves once from the
 * server by Java deserialization. start and each button press call displayGraph, which fetches the
 * current period's data the same way, blanks it when too few days are valid, and draws four, two
 * or one curves depending on what was loaded.
 */
package dg2.hyapplet;

import dg2.hydro.helper.GDef;
import dg2.hydro.helper.GKit;
import dg2.hydro.helper.GKitIO;
import dg2.hydro.helper.Mesure;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Affichage des débits classés
 */

public class HyAppletClassee extends Applet implements ActionListener {

    private CardLayout cl = new CardLayout();
    private GKitIO gkit;
    private String code;
    /**
     * annee..anneeFin is the period shown, and debut..fin bound where the buttons may move it.
     */
    private int annee, anneeFin, debut, fin;
    private Button nextYear, prevYear;
    /**
     * These stay null if the request in init fails, and displayGraph then falls back to fewer
     * curves.
     */
    private Mesure p10, p50, p90;

    public void init() {
        setLayout(cl);
        gkit = new GKitIO();
        Panel graphPanel = new Panel(new BorderLayout());
        graphPanel.setBackground(Color.white);
        graphPanel.add(gkit, BorderLayout.CENTER);
        prevYear = new Button("Année précédente");
        nextYear = new Button("Année suivante");
        prevYear.addActionListener(this);
        nextYear.addActionListener(this);
        Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(prevYear);
        buttonPanel.add(nextYear);
        graphPanel.add(buttonPanel, BorderLayout.SOUTH);
        add("Graph", graphPanel);
        code = getParameter("mesure");
        annee = Integer.parseInt(getParameter("annee"));
        anneeFin = annee;
        try {
            // A missing or non-numeric anneeFin throws here and is ignored, so the period stays
            // the single year annee.
            anneeFin = Integer.parseInt(getParameter("anneeFin"));
        } catch (Exception e) {}
        debut = Integer.parseInt(getParameter("debut"));
        fin = Integer.parseInt(getParameter("fin"));
        // The reply is read as a Vector whose elements 0, 1 and 2 are taken as the 10, 50 and 90
        // percentiles; a failed request is only printed.
        try (InputStream is = new URL(getCodeBase(), "hymesclasseeperc.do?mesure=" + code).openStream()) {
            ObjectInputStream in = new ObjectInputStream(is);
            Vector mes = (Vector)in.readObject();
            in.close();
            p10 = (Mesure)mes.elementAt(0);
            p50 = (Mesure)mes.elementAt(1);
            p90 = (Mesure)mes.elementAt(2);
            // The river field holds the curve's label, and the name is cleared.
            p10.setRiviere("Percentile 10");
            p50.setRiviere("Percentile 50");
            p90.setRiviere("Percentile 90");
            p10.setNom("");
            p50.setNom("");
            p90.setNom("");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after init, so the parameters and percentiles are already set when the first graph is
     * drawn.
     */
    public void start() {
        validate();
        displayGraph();
    }

    public void stop() {}

    public void destroy() {}

    public String getAppletInfo() {
        return "La carte interactive des mesures hydrologiques, HYDRONOVA (c) 1999-2014";
    }

    public String[][] getParameterInfo() {
        return null;
    }

    public int getAnnee() {
        return annee;
    }

    public int getAnneeFin() {
        return anneeFin;
    }

    /**
     * Both bounds move together so the period keeps its length. Actions are matched on the button
     * labels, so a renamed button needs the same change here. Example: with debut=2000 and
     * annee=2001, Previous gives 2000, focus moves to Next, and displayGraph disables Previous
     * because 2000 > 2000 is false.
     */
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        if ("Année précédente".equals(action)) {
            annee--;
            anneeFin--;
            if (annee <= debut)
                nextYear.requestFocus();
            displayGraph();
        } else if ("Année suivante".equals(action)) {
            annee++;
            anneeFin++;
            if (anneeFin >= fin)
                prevYear.requestFocus();
            displayGraph();
        }
    }

    private void displayGraph() {
        prevYear.setEnabled(annee > debut);
        nextYear.setEnabled(anneeFin < fin);
        // The wait cursor is reset at the end of this method on every path, because exceptions are
        // caught inside.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try (InputStream is = new URL(getCodeBase(),
                    "hymesclassee.do?mesure=" + code + "&annee=" + annee + "&annee_fin=" + anneeFin).openStream()) {
            ObjectInputStream in = new ObjectInputStream(is);
            Mesure m = (Mesure)in.readObject();
            in.close();
            m.setRiviere("Débits journaliers de l'année");
            m.setNom("");
            // vérification données valides
            double[] val = m.getVal();
            // Counts the days that are not NO_VAL_FLOAT. For example, 365 days with 10 missing
            // gives 355, which is below 356, so the whole year is blanked.
            int nj = 0;
            for (int i = 0; i < val.length; i++) {
                if (val[i] != GDef.NO_VAL_FLOAT)
                    nj++;
            }
            if (nj < 356) {
                // Same length, all missing, so the curve keeps its size but shows nothing, and its
                // label says the data are incomplete.
                double[] val2 = new double[val.length];
                for (int i = 0; i < val.length; i++)
                    val2[i] = GDef.NO_VAL_FLOAT;
                m.setVal(val2);
                m.setRiviere("Débits journaliers de l'année - données incomplètes");
            }
            // dessin
            if (p10 != null && p10.getVal()[0]!=GDef.NO_VAL_FLOAT && p10.getVal()[0]!=0 && annee==anneeFin) {
                gkit.OuvrirGraphe(4, GKit.G_NORM, GDef.PAS_J);
                gkit.DefAxeX(GKit.L_RANG, false, "Rang");
                gkit.DefAxeY(GKit.A_LIN, GKit.L_NOMBRE, false, GDef.getUnites(m.getCodeMesure()), 0.0);
                gkit.DefCourbe(0, GKit.C_DROITE, false, false, false, m);
                p10.setDebut(new Date(annee-1900, Calendar.JANUARY, 1));
                gkit.DefCourbe(3, GKit.C_DROITE, false, false, false, p10);
                p50.setDebut(new Date(annee-1900, Calendar.JANUARY, 1));
                gkit.DefCourbe(2, GKit.C_DROITE, false, false, false, p50);
                p90.setDebut(new Date(annee-1900, Calendar.JANUARY, 1));
                gkit.DefCourbe(1, GKit.C_DROITE, false, false, false, p90);
            } else {
                // The median alone is drawn when p10 is unusable but p50 was loaded.
                if (p50 != null && annee==anneeFin) {
                    gkit.OuvrirGraphe(2, GKit.G_NORM, GDef.PAS_J);
                    gkit.DefAxeX(GKit.L_RANG, false, "Rang");
                    gkit.DefAxeY(GKit.A_LIN, GKit.L_NOMBRE, false, GDef.getUnites(m.getCodeMesure()), 0.0);
                    gkit.DefCourbe(0, GKit.C_DROITE, false, false, false, m);
                    p50.setDebut(new Date(annee-1900, Calendar.JANUARY, 1));
                    gkit.DefCourbe(1, GKit.C_DROITE, false, false, false, p50);
                } else {
                    // Multi-year periods, or no percentiles, show only the data curve.
                    gkit.OuvrirGraphe(1, GKit.G_NORM, GDef.PAS_J);
                    gkit.DefAxeX(GKit.L_RANG, false, "Rang");
                    gkit.DefAxeY(GKit.A_LIN, GKit.L_NOMBRE, false, GDef.getUnites(m.getCodeMesure()), 0.0);
                    gkit.DefCourbe(0, GKit.C_DROITE, false, false, false, m);
                }
            }
            // Called after every curve is defined.
            gkit.SetRedraw(true);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        setCursor(Cursor.getDefaultCursor());
    }
}
