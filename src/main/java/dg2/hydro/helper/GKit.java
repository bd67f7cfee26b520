/*
 * Draws measurement series as a chart into an offscreen AWT image, which the panel then paints.
 * Callers first run OuvrirGraphe to allocate the 1 to 6 series and set the chart type and time
 * step. They then set up each axis with DefAxeX and DefAxeY, and each series with DefCourbe.
 * SetRedraw(true) creates the image from the panel size and runs TracerGraphe, which draws the
 * header and legend and hands over to TracerCourbe for axes, grid, labels, reference marks and
 * curves. All drawing uses logical units that the Tracer* primitives multiply by fScaleX/fScaleY,
 * and TracerLigne keeps a pen position shared across calls. Series 0 carries the shared Y scale
 * and number format, and its dates drive the X axis.
 */
package dg2.hydro.helper;

import be.ciger.util.DateUtil;
import be.ciger.util.NumberUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Panneau permettant de visualiser des mesures sous forme de graphe.
 *
 */
public class GKit extends Panel {

    /**
     * Pixel sizes returned by preferredSize and minimumSize; setMarques widens the preferred width
     * by 100 pixels.
     */
    protected static final int PREFX = 600;
    protected static final int PREFY = 320;
    protected static final int MINX = 400;
    protected static final int MINY = 300;

    /**
     * Calendar levels used by TracerCourbe to pick the major grid, minor grid, ticks and labels;
     * -1 there means none.
     */
    public static final byte P_JOUR = 0;
    public static final byte P_DECADE = 1;
    public static final byte P_MOIS = 2;
    public static final byte P_AN = 3;

    /**
     * Curve styles kept in each series' cCourbe: C_RIEN draws no line (marks still appear),
     * C_BATON draws vertical bars from the baseline, C_STEP draws stairs, and any other value
     * draws straight segments.
     */
    public static final byte C_RIEN = 0;
    public static final byte C_DROITE = 1;
    public static final byte C_STEP = 2;
    public static final byte C_BATON = 3;

    /**
     * Chart types: G_2OPP prefixes the header with "Pluie/", G_MULTIP shows a date range per
     * series instead of the offset column.
     */
    public static final byte G_NORM = 0;
    public static final byte G_2OPP = 1;
    public static final byte G_MULTIP = 2;
    /**
     * Only A_LOG is tested by the drawing code; any other value gets the linear axis.
     */
    public static final byte A_LIN = 0;
    public static final byte A_LINADJ = 1;
    public static final byte A_LOG = 2;
    /**
     * X label modes: L_RIEN draws no date labels, L_NOMBRE counts periods, L_RANG annotates fixed
     * ranks and remaps series colours in SelCouleur, and any other value shows calendar labels.
     */
    public static final byte L_RIEN = 0;
    public static final byte L_NOMBRE = 1;
    public static final byte L_DATE = 2;
    public static final byte L_RANG = 3;

    /**
     * Index 0 is used for axes and text, 1 to 6 for the series (series i uses i + 1), and 7 for
     * the background.
     */
    Color[] crColor;
    /**
     * Three fonts that SelFont chooses between by logical height.
     */
    Font[] hFont;
    /**
     * Set by SelFont; CalculerLargeur and TracerTexte read it, so SelFont must run before any text
     * is measured or drawn.
     */
    FontMetrics fmCur;
    int prefx = PREFX;
    int prefy = PREFY;
    /**
     * fSizeX/fSizeY are the logical size, fMaxX/fMaxY the image size in pixels, and
     * fScaleX/fScaleY pixels per logical unit.
     */
    double fSizeX, fSizeY, fMaxX, fMaxY, fScaleX, fScaleY;
    /**
     * Logical line height and average character width of the current font, refreshed by SelFont.
     */
    double fFontH, fFontW, fBorder = 2;
    boolean bAngle, bInput = true;
    int nTypeLigne, nEpaisseur;
    double fTextSize, fSigSize;
    /**
     * Last pen position in logical and pixel units; text, symbol and rectangle drawing reset it to
     * -1.
     */
    double fOldX, fOldY;
    int uOldX, uOldY;
    boolean bBorder, bRedraw;
    int nMarkX1, nMarkY1, nMarkX2, nMarkY2;
    /**
     * One entry per series, created by OuvrirGraphe and filled by DefCourbe.
     */
    public GDataV[] ValueData;
    /**
     * Horizontal reference values drawn across the plot, their labels, and the pixel row each one
     * lands on, scaled to PREFY.
     */
    public double[] marques;
    public String[] marquesLib;
    public int[] marquesY;
    public byte cTypeGraphe, cAxeX, cAxeY, cPas, cLibX, cLibY;
    /**
     * When bClip is true the caller supplies the index range nIdxMin..nIdxMax and the Y range
     * fClipMin..fClipMax, and segments outside that range are cut; OuvrirGraphe turns it off.
     */
    public boolean bGX, bGY, bClip;
    public double fClipMin, fClipMax;
    public int nIdxMin, nIdxMax;
    /**
     * Index range being drawn; jfin is exclusive.
     */
    public int jdeb, jfin;
    public double fGradY;
    public String szTitreGraphe, szTitreX, szTitreY;
    /**
     * Plot area origin and size in logical units, exposed after a redraw.
     */
    public double fX0, fXw, fY0, fYh;
    public int nGrad, nGrad0;
    /**
     * py is the plot top and ph its height; py0 is the baseline for bars and ticks; pymax and
     * pymin are the Y positions of the axis top and bottom ends.
     */
    public double py, ph, py0, pymin, pymax, fMinAY, fMaxAY;
    public double axemin, axemax, logmin, logmax, fEcartMin;
    protected Image im = null;

    /**
     * Default logical size used when none is given.
     */
    public static final double SIZEX = 240;
    public static final double SIZEY = 180;

    /**
     * w and h set the logical drawing size; c requests a border rectangle around the whole image.
     */
    public GKit(double w, double h, boolean c) {
        crColor = new Color[8];
        crColor[0] = Color.black;
        crColor[1] = Color.red;
        crColor[2] = new Color(0, 191, 127);
        crColor[3] = new Color(0, 191, 255);
        crColor[4] = Color.blue;
        crColor[5] = new Color(255, 223, 0);
        crColor[6] = Color.magenta;
        crColor[7] = Color.white;
        hFont = new Font[3];
        hFont[0] = new Font("sansserif", Font.PLAIN, 10);
        hFont[1] = new Font("sansserif", Font.PLAIN, 11);
        hFont[2] = new Font("sansserif", Font.PLAIN, 12);
        fSizeX = w;
        fSizeY = h;
        bBorder = c;
        setLayout(new BorderLayout());
        setBackground(crColor[7]);
    }

    public GKit(boolean c) {
        this(SIZEX, SIZEY, c);
    }

    public GKit(double w, double h) {
        this(w, h, false);
    }

    public GKit() {
        this(SIZEX, SIZEY, false);
    }

    /**
     * Builds the image only on the first true call, from the current panel size, so later resizes
     * keep the old scale. Component.createImage returns null while the panel is not displayable,
     * so the first true call has to come after the panel is shown.
     */
    public void SetRedraw(boolean b) {
        bRedraw = b;
        if (!b)
            return;
        if (im == null) {
            Dimension d = getSize();
            fMaxX = d.width;
            fMaxY = d.height;
            fScaleX = fMaxX / fSizeX;
            fScaleY = fMaxY / fSizeY;
            im = createImage((int) fMaxX, (int) fMaxY);
        }
        Graphics g = im.getGraphics();
        // Wipes the previous chart before everything is redrawn.
        g.clearRect(0, 0, im.getWidth(this), im.getHeight(this));
        // Resets to a solid 1-pixel black pen so the border does not inherit the style left by an
        // earlier chart.
        SelLigne(g, 0, 1);
        SelCouleur(g, 0);
        if (bBorder)
            TracerRectangle(g, 0, 0, (fMaxX - 1) / fScaleX, (fMaxY - 1) / fScaleY, false);
        TracerGraphe(g);
        g.dispose();
        // paint only copies im, so the new drawing becomes visible only through this repaint.
        repaint();
    }

    /**
     * Returns -1 and leaves ValueData unchanged unless 1 <= n <= 6, which keeps series colours
     * within crColor indices 1 to 6. cPas must be set here before DefCourbe, because DefCourbe
     * uses it to compute end dates.
     */
    public int OuvrirGraphe(int n, byte t, byte p) {
        if (n < 1 || n > 6)
            return -1;
        ValueData = new GDataV[n];
        for (int i = 0; i < n; i++)
            ValueData[i] = new GDataV();
        cTypeGraphe = t;
        cPas = p;
        bClip = false;
        bRedraw = false;
        return 0;
    }

    /**
     * cAxeX is always reset to 0 here; only the label mode, grid flag and title vary.
     */
    public int DefAxeX(byte l, boolean g, String titre) {
        cAxeX = 0;
        cLibX = l;
        bGX = g;
        szTitreX = titre;
        return 0;
    }

    /**
     * v greater than 0 fixes the linear Y graduation step; 0 or less lets TracerCourbe choose one.
     */
    public int DefAxeY(byte t, byte l, boolean g, String titre, double v) {
        cAxeY = t;
        cLibY = l;
        bGY = g;
        szTitreY = titre;
        fGradY = v;
        return 0;
    }

    /**
     * i must be below the count given to OuvrirGraphe. fMin starts at 9999 as a neutral minimum
     * that TracerCourbe compares with the real values.
     */
    public int DefCourbe(int i, byte c, boolean ma, boolean mo, boolean provis, Mesure mes) {
        ValueData[i].cCourbe = c;
        ValueData[i].bMarque = ma;
        ValueData[i].bMoyenne = mo;
        ValueData[i].bProvisoire = provis;
        ValueData[i].mes = mes;
        ValueData[i].fMin = 9999;
        double[] vals = mes.getVal();
        double offset = mes.getOffset();

        ValueData[i].fVal = new double[vals.length];
        for (int j = 0; j < vals.length; j++) {
            // The offset is added only to valid values; values at or below the threshold become
            // the no-value marker, which later code skips or draws at NOVALHEIGHT.
            if (vals[j] > GDef.THRESH_VAL_FLOAT) {
                ValueData[i].fVal[j] = vals[j] + offset;
            } else {
                ValueData[i].fVal[j] = GDef.NO_VAL_FLOAT;
            }
        }

        ValueData[i].lDateD = DateUtil.getJour(mes.getDebut());
        // Date of the last value, from the time step: hourly, daily or monthly.
        ValueData[i].lDateF = ValueData[i].lDateD + (cPas == GDef.PAS_H ? (vals.length - 1) / 24 : cPas == GDef.PAS_J ?
                vals.length - 1 : DateUtil.nbJoursMois(ValueData[i].lDateD, 0, vals.length - 2));
        // True makes missing values break the line instead of drawing them at the NOVALHEIGHT
        // offset.
        ValueData[i].bNoValFloat = true;
        return 0;
    }

    /**
     * l must have at least as many entries as m, since TracerCourbe labels each mark with
     * marquesLib[i]. The 40 logical units added to fSizeX match the 40 units TracerCourbe takes
     * off the plot width for the mark labels.
     */
    public void setMarques(double[] m, String[] l) {
        marques = m;
        marquesLib = l;
        marquesY = new int[marques.length];
        prefx = PREFX + 100;
        fSizeX += 40;
        setSize(getPreferredSize());
    }

    // Dimensions souhaitees
    @Override
    public Dimension preferredSize() {
        // prefx starts at PREFX and becomes PREFX + 100 once marks are set.
        return new Dimension(prefx, prefy);
    }

    // Dimensions minimum
    @Override
    public Dimension minimumSize() {
        return new Dimension(MINX, MINY);
    }

    // Affiche l'image du graphe
    @Override
    public void paint(Graphics g) {
        // Only copies the image that SetRedraw prepared; no chart drawing happens during paint.
        g.drawImage(im, 0, 0, this);
    }

    // ==  Trace la courbe du graphe dans l'image im
    int TracerGraphe(Graphics g) {
        // Draws the header and legend from the top down, then passes the remaining height to
        // TracerCourbe, returning its negative code on failure.
        double w1, h1, h2, fHEntete, xo;
        double tx, tx2, tx3, tx4, tx5, tx6, tx7;
        double fCurY;
        long lDeb, lFin;
        int i, j, k, nFT, nDec, nDH;
        String szT1, szT2, szW, szTmp;

        // Caps the width used for the header and legend at height × √2. A 240×180 size keeps 240
        // (ratio 1.33), while 300×180 gives 254.6; the curves still use the full fSizeX.
        w1 = fSizeX;
        h1 = fSizeY;
        h2 = Math.sqrt(2);
        if ((w1 / h1) > h2)
            w1 = h1 * h2;
        // Taller-than-A4HEIGHT charts get a bigger header and bigger text sizes for SelFont.
        if (h1 <= GDef.A4HEIGHT) {
            fHEntete = 10;
            fTextSize = 2.4;
            fSigSize = 1.6;
        } else {
            fHEntete = 14;
            fTextSize = 3.0;
            fSigSize = 2.0;
        }
        switch (cTypeGraphe) {
        case G_2OPP:
            szT1 = "Pluie/" + GDef.getLibTypePas(ValueData[0].mes.getCodeMesure(), cPas);
            break;
        case G_MULTIP:
            szT1 = "Valeurs ";
            break;
        default:
            szT1 = GDef.getLibTypePas(ValueData[0].mes.getCodeMesure(), cPas);
        }
        // jfin is exclusive, so clipping adds 1 to include nIdxMax.
        if (bClip) {
            jdeb = nIdxMin;
            jfin = nIdxMax + 1;
        } else {
            jdeb = 0;
            jfin = ValueData[0].fVal.length;
        }
        // Converts the index range to day numbers for the subtitle. Hourly with jdeb = 30 and jfin
        // = 72 gives lDateD + 1 through lDateD + 71 / 24 = lDateD + 2.
        switch (cPas) {
        case GDef.PAS_H:
            lDeb = ValueData[0].lDateD + jdeb / 24;
            lFin = ValueData[0].lDateD + (jfin - 1) / 24;
            break;
        case GDef.PAS_J:
            lDeb = ValueData[0].lDateD + jdeb;
            lFin = ValueData[0].lDateD + jfin - 1;
            break;
        // Monthly steps count days with DateUtil.nbJoursMois from the first date instead of
        // multiplying.
        default:
            lDeb = ValueData[0].lDateD;
            lFin = lDeb + DateUtil.nbJoursMois(ValueData[0].lDateD, 0, jfin - 2);
            if (jdeb > 0)
                lDeb += DateUtil.nbJoursMois(lDeb, 0, jdeb - 1);
            break;
        }
        if (ValueData[0].bMoyenne)
            szT1 += " moy.";
        // Multi-series charts show the caller's title, or a single space when it is empty; other
        // charts show the year or the date span of the range.
        if (cTypeGraphe == G_MULTIP) {
            if ((szTitreGraphe != null) && (!szTitreGraphe.equals("")))
                szT2 = szTitreGraphe;
            else
                szT2 = " ";
        } else {
            if (cLibX == L_RANG)
                szT2 = DateUtil.format(DateUtil.fromJour(lDeb), "YYYY");
            else
                szT2 = DateUtil.format(DateUtil.fromJour(lDeb), "DD MMMM YYYY au ") +
                        DateUtil.format(DateUtil.fromJour(lFin), "DD MMMM YYYY");
        }
        if (ValueData[0].bProvisoire)
            szT2 += " (Donn\u00e9es non contr\u00f4l\u00e9es)";
        if ((nFT = TracerEntete(g, w1, fHEntete, szT1, szT2)) < 0)
            return nFT;
        // Finds how many decimals the offset column needs. Each offset is formatted with 3
        // decimals and trailing zeros are stripped: "1.250" has k = 1 and stops at j = 2. nDH
        // becomes 1 if any offset is non-zero.
        nDec = 0;
        nDH = 0;
        if (cTypeGraphe != G_MULTIP) {
            for (i = 0; i < ValueData.length; i++) {
                if (ValueData[i].mes.getOffset() != 0) {
                    nDH = 1;
                    szW = NumberUtil.formatDouble(ValueData[i].mes.getOffset(), 3);
                    j = 3;
                    k = szW.length() - 4;
                    while (((k + j) >= 0) && (j >= 0) && (szW.charAt(k + j) == '0')) {
                        j--;
                    }
                    if (j > nDec)
                        nDec = j;
                }
            }
        }
        // Legend columns from the left: symbol at tx, line sample from tx to tx2, then four text
        // columns starting at tx4, each 21 average characters wide.
        SelFont(g, fTextSize, false);
        fCurY = fHEntete + fBorder;
        tx = fBorder;
        tx2 = tx + 6;
        tx3 = tx2 + 2;
        tx4 = tx3 + 3 * fFontW;
        tx5 = tx4 + 21 * fFontW;
        tx6 = tx5 + 21 * fFontW;
        tx7 = tx6 + 21 * fFontW;
        // nFT is the number of legend entries per row: 2 when all columns fit in half the width,
        // otherwise 1.
        if (cTypeGraphe == G_MULTIP) {
            if ((tx7 + 28 * fFontW) > (w1 / 2)) {
                nFT = 1;
            } else {
                nFT = 2;
            }
        } else {
            if ((tx7 + 8 * nDH * fFontW) > (w1 / 2)) {
                nFT = 1;
            } else {
                nFT = 2;
            }
        }

        // Each entry whose index is a multiple of nFT starts a new line at the left; with two per
        // row the odd entries go to the right half.
        for (i = 0; i < ValueData.length; i++) {
            if ((i % nFT) == 0) {
                xo = 0;
                fCurY += fFontH;
            } else
                xo = w1 / 2;

            // Uses the same colour index, i + 1, that the curve loop uses, so legend and curve
            // match.
            SelCouleur(g, i + 1);
            if (ValueData[i].bMarque)
                TracerSymbole(g, xo + tx, fCurY - fFontH / 2, i);
            // Moves the pen to tx, then draws the short line sample to tx2.
            TracerLigne(g, xo + tx, fCurY - fFontH / 2, false);
            TracerLigne(g, xo + tx2, fCurY - fFontH / 2, true);
            TracerTexte(g, xo + tx4, fCurY, ValueData[i].mes.getRiviere());
            TracerTexte(g, xo + tx5, fCurY, ValueData[i].mes.getNom());
            // When the multi-series columns overflow the full width, measure names longer than 14
            // characters are cut to 13, and compact dates are drawn 6 character widths further
            // left.
            if (cTypeGraphe == G_MULTIP) {
                if ((tx7 + 28 * fFontW) > w1) {
                    if ((szTmp = ValueData[i].mes.getMesure()).length() > 14)
                        szTmp = szTmp.substring(0, 13);
                    if (cLibX != L_RANG)
                        TracerTexte(g, xo + tx6, fCurY, szTmp);
                    szT2 = DateUtil.format(DateUtil.fromJour(ValueData[i].lDateD), "DDMMMYYYY-") +
                            DateUtil.format(DateUtil.fromJour(ValueData[i].lDateF), "DDMMMYYYY");
                    TracerTexte(g, xo + tx7 - 6 * fFontW, fCurY, szT2);
                } else {
                    if (cLibX != L_RANG)
                        TracerTexte(g, xo + tx6, fCurY, ValueData[i].mes.getMesure());
                    szT2 = DateUtil.format(DateUtil.fromJour(ValueData[i].lDateD), "(DD MMMM YYYY au ") +
                            DateUtil.format(DateUtil.fromJour(ValueData[i].lDateF), "DD MMMM YYYY)");
                    TracerTexte(g, xo + tx7, fCurY, szT2);
                }
            } else {
                if (cLibX != L_RANG)
                    TracerTexte(g, xo + tx6, fCurY, ValueData[i].mes.getMesure());
                // The offset column appears only when some series has a non-zero offset, using the
                // decimals worked out above.
                if (nDH == 1) {
                    szW = NumberUtil.formatDouble(ValueData[i].mes.getOffset(), nDec);
                    TracerTexte(g, xo + tx7, fCurY, szW);
                }
            }
        }
        // The curve area starts one border below the last legend line and spans the full logical
        // width.
        fCurY += fBorder;
        if ((nFT = TracerCourbe(g, fBorder, fCurY, fSizeX - fBorder, h1)) < 0)
            return nFT;
        return 0;
    }

    // Trace l'entete du graphique (t1 ---- t2)
    int TracerEntete(Graphics g, double fWidth, double fSize, String szT1, String szT2) {
        double fTop, y1, tx, fH, w;
        String szWorkBuf;

        fTop = 0;
        fH = (fSize - 2) * 0.5;
        y1 = fTop + fSize;
        SelFont(g, fH, false);
        SelCouleur(g, 0);
        szWorkBuf = szT1 + " - " + szT2;
        w = CalculerLargeur(szWorkBuf);
        tx = (fWidth - w) / 2;
        TracerRectangle(g, tx - 10, fTop, tx + w + 20, fTop + fSize, false);
        TracerTexte(g, tx, y1, szWorkBuf);
        return 0;
    }

    // Trace les axes, les graduations, les libelles et les courbes
    int TracerCourbe(Graphics g, double x1, double y1, double x2, double y2) {
        double px, ty, fXStep, fXOffset, fYStep, v, y, pw;
        double txfree, fEch, tv, tty, tyold, tx, ttx, xleft;
        long lDate, lDelta;
        int nGrilleMax, nGrilleMin, nTick, nLib, i, j, k, nCtrLibX, nDec;
        int an, mois, jour;
        String szWorkBuf, szUX, szUY;
        boolean bFirstPoint;

        // Without clipping, the Y range covers every valid value of every series plus the
        // reference marks. A linear axis then has a positive minimum lowered to 0, and a negative
        // maximum is raised to 0, so values 5..80 give 0..80.
        if (!bClip) {
            fMinAY = 9999;
            fMaxAY = -fMinAY;
            for (i = 0; i < ValueData.length; i++) {
                // fMin can lower the minimum only on non-log axes; DefCourbe sets it to 9999,
                // which changes nothing.
                if (cAxeY != A_LOG && ValueData[i].fMin < fMinAY)
                    fMinAY = ValueData[i].fMin;
                for (j = 0; j < jfin; j++) {
                    v = ValueData[i].fVal[j];
                    if (v > GDef.THRESH_VAL_FLOAT && v < fMinAY)
                        fMinAY = v;
                    if (v > fMaxAY)
                        fMaxAY = v;
                }
            }
            if (marques != null) {
                for (i = 0; i < marques.length; i++) {
                    v = marques[i];
                    if (v > GDef.THRESH_VAL_FLOAT && v < fMinAY)
                        fMinAY = v;
                    if (v > fMaxAY)
                        fMaxAY = v;
                }
            }
            if (cAxeY != A_LOG && fMinAY > 0)
                fMinAY = 0;
            if (fMaxAY < 0)
                fMaxAY = 0;
        } else {
            fMinAY = fClipMin;
            fMaxAY = fClipMax;
        }
        if (fMinAY < GDef.THRESH_VAL_FLOAT || fMaxAY < GDef.THRESH_VAL_FLOAT)
            return -1;
        if ((y = fMaxAY - fMinAY) < 0)
            return -1;
        // Equal bounds are widened to one unit so the scale below never divides by zero.
        if (y == 0) {
            y = 1;
            fMaxAY = fMinAY + 1;
        }
        SelFont(g, fTextSize, false);
        // The plot starts half a line below y1 and leaves four text lines at the bottom for the X
        // labels and axis title.
        py = y1 + fBorder + fFontH / 2;
        ph = y2 - 4 * fFontH - py - fBorder;
        xleft = x1;
        logmax = 0;
        fYStep = 0;
        nGrad0 = 0;
        // Log axis: the range is widened to whole decades, with 9 graduations per decade. Min 3
        // and max 250 give logmin 0, fMinAY 1, fMaxAY 1000, logmax 3, nGrad 27 and a scale of ph/3
        // per decade.
        if (cAxeY == A_LOG) {
            if (fMinAY <= 0)
                return -1;
            logmin = Math.floor(log10(fMinAY));
            logmax = logmin;
            nGrad = 0;
            fMinAY = Math.pow(10, logmin);
            y = fMinAY;
            while (y < fMaxAY) {
                logmax++;
                nGrad += 9;
                y *= 10;
            }
            fMaxAY = y;
            ValueData[0].fYScale = ph / (logmax - logmin);
            // A negative logmin needs -logmin decimals (for 0.01, 2). The label width is logmax +
            // 3 + decimals characters, which places the axis px.
            if ((j = (int) logmin) >= 0)
                j = 0;
            else
                j = -j;
            i = (int) logmax + 3 + j;
            ValueData[0].nFormatDec = j;
            ValueData[0].nFormatTot = i;
            px = xleft + ValueData[0].nFormatTot * fFontW + 2.5;
            axemin = fMinAY;
            axemax = fMaxAY;
            py0 = py + ph;
            // axemax equals fMaxAY here, so pymax is py and pymin is the plot bottom.
            pymax = py + (fMaxAY - axemax) * ValueData[0].fYScale;
            pymin = py0;
        } else {
            // fEch converts value units to tenths of logical height. The automatic step aims at
            // one graduation per fEcartMin × 10 units (1 below a height of 200, 2 above), then
            // rounds up to the first GDef.fTabStep entry times a power of ten that is at least
            // that raw step, moving to the next decade if none is.
            axemin = fMinAY;
            axemax = fMaxAY;
            fEch = ph / 10 / (fMaxAY - fMinAY);
            if (fGradY > 0) {
                fYStep = fGradY;
                // Decimals of a fixed step come from its 3-decimal form with trailing zeros
                // stripped: 0.5 gives "0.500" and nDec 1.
                szWorkBuf = NumberUtil.formatDouble(fGradY, 3);
                j = 3;
                k = szWorkBuf.length() - 4;
                while ((j > 0) && (szWorkBuf.charAt(k + j) == '0')) {
                    j--;
                }
                nDec = j;
                fEcartMin = fYStep * fEch;
            } else {
                fEcartMin = ph < 200 ? 1 : 2;
                fYStep = fEcartMin / fEch;
                j = (int) Math.floor(log10(fYStep) + 1e-3);
                v = Math.pow(10, j);
                i = 0;
                while (i < GDef.MAXECH) {
                    if (GDef.fTabStep[i] * v >= fYStep)
                        break;
                    i++;
                }
                if (i >= GDef.MAXECH) {
                    j++;
                    v *= 10;
                    i = 0;
                }
                fYStep = GDef.fTabStep[i] * v;
                j -= GDef.nNbDec[i];
                nDec = (j >= 0 ? 0 : -j);
            }
            y = Math.abs(fMinAY);
            if (y < Math.abs(fMaxAY))
                y = Math.abs(fMaxAY);
            // Label width = integer digits of the larger absolute bound + 3 + decimals, in average
            // character widths.
            i = (int) Math.floor(log10(y) + 1e-3) + 3 + nDec;
            ValueData[0].nFormatDec = nDec;
            ValueData[0].nFormatTot = i;
            px = xleft + ValueData[0].nFormatTot * fFontW + fBorder;
            // Only the minimum is floored to a step multiple; the maximum stays as is and nGrad
            // comes from the ceiling. Min -3, max 12, step 5 gives fMinAY -5, nGrad 4 and a scale
            // of ph/17.
            j = (int) Math.floor(fMinAY / fYStep);
            fMinAY = j * fYStep;
            i = (int) Math.ceil(fMaxAY / fYStep);
            nGrad = i - j;
            ValueData[0].fYScale = ph / (fMaxAY - fMinAY);
            // When the floored range crosses zero, graduation -j is the zero line and the baseline
            // py0 sits at value 0. axemin keeps the unfloored minimum, so in the example the axis
            // and clipping stop at -3, not -5.
            if ((j < 0) && (i > 0)) {
                nGrad0 = -j;
                py0 = py + fMaxAY * ValueData[0].fYScale;
            } else {
                nGrad0 = 0;
                axemin = fMinAY;
                py0 = py + ph;
            }
            pymax = py + (fMaxAY - axemax) * ValueData[0].fYScale;
            pymin = py + (fMaxAY - axemin) * ValueData[0].fYScale;
        }
        // pw is the plot width; 40 units are kept at the right for mark labels, and each index
        // gets an equal slot fXStep, so 200 units for 100 values gives 2.
        pw = x2 - fBorder - px;
        if (marques != null)
            pw -= 40.0;
        fXStep = pw / (jfin - jdeb);
        fX0 = px;
        fXw = pw;
        fY0 = py;
        fYh = ph;

        // Series 0 records the final bounds as the shared Y scale.
        ValueData[0].fYSup = fMaxAY;
        ValueData[0].fYInf = fMinAY;
        SelCouleur(g, 0);
        // Draws the vertical axis between the two axis ends.
        TracerLigne(g, px, pymax, false);
        TracerLigne(g, px, pymin, true);
        // Each decade gets ticks at 2 to 10 times its first value, with the label at the decade
        // top; the bottom value gets a label of its own.
        if (cAxeY == A_LOG) {
            ty = py + ph;
            TracerLigne(g, px - 2, ty, false);
            TracerLigne(g, px + pw, ty, true);
            if (cLibY != L_RIEN) {
                szWorkBuf = NumberUtil.formatDouble(fMinAY, ValueData[0].nFormatDec);
                TracerTexte(g, xleft, ty + fFontH / 2, szWorkBuf);
            }
            SelLigne(g, 0, 1);
            y = fMinAY;
            i = 1;
            while (i <= nGrad) {
                v = y;
                for (j = 0; j < 9; j++) {
                    y += v;
                    ty = py + (logmax - log10(y)) * ValueData[0].fYScale;
                    TracerLigne(g, px - 2, ty, false);
                    TracerLigne(g, px, ty, true);
                    if (bGY && y != fMinAY) {
                        SelLigne(g, 1, 1);
                        TracerLigne(g, px + pw, ty, true);
                        SelLigne(g, 0, 1);
                    }
                }
                if (cLibY != L_RIEN) {
                    szWorkBuf = NumberUtil.formatDouble(y, ValueData[0].nFormatDec);
                    TracerTexte(g, xleft, ty + fFontH / 2, szWorkBuf);
                }
                i += 9;
            }
        } else {
            // tx becomes a tolerance of a tenth of a step, so graduations just outside
            // axemin..axemax are skipped despite rounding. At nGrad0, y is reset to exactly 0 (or
            // fMinAY) to drop accumulated error, and that line is thick and always spans the plot.
            tx = fYStep / 10;
            SelLigne(g, 0, 1);
            i = 0;
            y = fMinAY;
            while (i <= nGrad) {
                if (!((y < axemin - tx) || (y > axemax + tx))) {
                    if (i == nGrad0) {
                        y = (nGrad0 == 0 ? fMinAY : 0);
                        SelLigne(g, 0, 2);
                    }
                    ty = py + (fMaxAY - y) * ValueData[0].fYScale;
                    TracerLigne(g, px - 2, ty, false);
                    TracerLigne(g, px, ty, true);
                    if (bGY || i == nGrad0) {
                        if (i != nGrad0)
                            SelLigne(g, 1, 1);
                        TracerLigne(g, px + pw, ty, true);
                        SelLigne(g, 0, 1);
                    }
                    szWorkBuf = NumberUtil.formatDouble(y, ValueData[0].nFormatDec);
                    TracerTexte(g, xleft, ty + fFontH / 2, szWorkBuf);
                }
                i++;
                y += fYStep;
            }
        }
        // The Y title defaults to the measure's units and is drawn left of the axis top.
        SelLigne(g, 0, 2);
        szUY = szTitreY;
        if ((szUY == null) || (szUY.equals("")))
            szUY = GDef.getUnites(ValueData[0].mes.getCodeMesure());
        TracerTexte(g, x1, pymax, szUY);
        // Chooses grid, tick and label levels from the space per day. Hourly data with fXStep 0.2
        // gives a 4.8-unit day; above 2.5 character widths each day is labelled half a day in,
        // otherwise months are labelled 15 days in with daily ticks.
        switch (cPas) {
        case GDef.PAS_H:
            y = 24 * fXStep;
            if (y > 2.5 * fFontW) {
                nGrilleMax = P_MOIS;
                nGrilleMin = P_JOUR;
                nTick = -1;
                fXOffset = y / 2;
                nLib = P_JOUR;
            } else {
                nGrilleMax = P_MOIS;
                nGrilleMin = P_DECADE;
                nTick = P_JOUR;
                fXOffset = y * 15;
                nLib = P_MOIS;
            }
            break;
        case GDef.PAS_J:
            y = fXStep;
            if (y > 2.5 * fFontW) {
                nGrilleMax = P_MOIS;
                nGrilleMin = P_JOUR;
                nTick = -1;
                fXOffset = y / 2;
                nLib = P_JOUR;
            } else if (y > fFontW) {
                nGrilleMax = P_MOIS;
                nGrilleMin = P_DECADE;
                nTick = P_JOUR;
                fXOffset = y * 15;
                nLib = P_MOIS;
            } else if (y > fFontW / 6) {
                nGrilleMax = P_AN;
                nGrilleMin = P_MOIS;
                nTick = -1;
                fXOffset = y * 15;
                nLib = P_MOIS;
            } else {
                nGrilleMax = P_AN;
                nGrilleMin = P_MOIS;
                nTick = -1;
                fXOffset = y * 180;
                nLib = P_AN;
            }
            break;
        // Monthly data: wide slots label each month with a yearly grid; narrow ones label years 6
        // months in, tick each month, and draw no major grid.
        default:
            y = fXStep;
            if (y > 3.5 * fFontW) {
                nGrilleMax = P_AN;
                nGrilleMin = P_MOIS;
                nTick = -1;
                fXOffset = y / 2;
                nLib = P_MOIS;
            } else {
                nGrilleMax = -1;
                nGrilleMin = P_AN;
                nTick = P_MOIS;
                fXOffset = y * 6;
                nLib = P_AN;
            }
            break;
        }
        // Without a caller title the X title names the label unit chosen above.
        lDate = ValueData[0].lDateD;
        if ((szTitreX == null) || "".equals(szTitreX)) {
            szUX = "t (";
            switch (nLib) {
            case P_JOUR:
                szUX += "jours";
                break;
            case P_MOIS:
                szUX += "mois";
                break;
            case P_AN:
                szUX += "ans";
                break;
            }
            szUX += ")";
        } else {
            szUX = szTitreX;
        }

        // txfree is the leftmost x still free for calendar captions and rank labels, so texts do
        // not overlap.
        txfree = px;
        // Moves the start date and label counter to jdeb. Hourly number labels count from the next
        // whole day when jdeb falls mid-day.
        switch (cPas) {
        case GDef.PAS_H:
            nCtrLibX = jdeb / 24;
            if ((cLibX == L_NOMBRE) && ((jdeb % 24) != 0))
                nCtrLibX++;
            lDate += nCtrLibX;
            break;
        case GDef.PAS_J:
            nCtrLibX = jdeb;
            lDate += jdeb;
            break;
        default:
            nCtrLibX = jdeb;
            if (jdeb > 0)
                lDate += DateUtil.nbJoursMois(lDate, 0, jdeb - 1);
            break;
        }
        // Visits every slot boundary, jdeb through jfin inclusive, so the last pass is the right
        // edge. lDate advances by the lDelta set in the previous pass.
        for (i = jdeb, tx = px; i <= jfin; i++, tx += fXStep, lDate += lDelta) {
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(DateUtil.fromJour(lDate));
            an = c.get(Calendar.YEAR);
            mois = c.get(Calendar.MONTH) + 1;
            jour = c.get(Calendar.DATE);
            // Single-type charts overwrite lDateF at each position, ending with the date of the
            // right edge.
            if (cTypeGraphe != G_MULTIP)
                ValueData[0].lDateF = lDate;
            switch (cPas) {
            case GDef.PAS_H:
                // Hourly: only the first hour of each day draws. The date moves on after hour 23,
                // and continue still runs the loop increments, including lDate += lDelta.
                j = i % 24;
                lDelta = (j == 23 ? 1 : 0);
                if (j != 0)
                    continue;
                break;
            case GDef.PAS_J:
                lDelta = 1;
                break;
            default:
                lDelta = DateUtil.nbJoursMois(lDate, 0, 0);
                break;
            }
            if ((nTick == P_JOUR) || ((nTick == P_MOIS) && (jour == 1))) {
                TracerLigne(g, tx, py0 - 2, false);
                TracerLigne(g, tx, py0, true);
            }
            // The left edge is skipped because the axis is there. Major lines are dotted with a
            // doubled width except at the right edge, and minor lines are single dotted lines.
            if (bGX && i != 0) {
                SelLigne(g, 1, 1);
                if (((nGrilleMax == P_MOIS) && (jour == 1)) || ((nGrilleMax == P_AN) && (mois == 1) && (jour == 1))) {
                    if (i < jfin)
                        SelLigne(g, 1, 4);
                    TracerLigne(g, tx, pymin, false);
                    TracerLigne(g, tx, pymax, true);
                } else if ((nGrilleMin == P_JOUR) ||
                        ((nGrilleMin == P_DECADE) && ((jour == 1) || (jour == 11) || (jour == 21))) ||
                        ((nGrilleMin == P_MOIS) && (jour == 1)) ||
                        ((nGrilleMin == P_AN) && (mois == 1) && (jour == 1))) {
                    TracerLigne(g, tx, pymin, false);
                    TracerLigne(g, tx, pymax, true);
                }
                SelLigne(g, 0, 2);
            }

            // Rank mode marks fixed indices with a vertical line up to series 0's value (or none
            // if missing), the 1-based rank, and a fixed code string below it, leaving out the
            // texts when they would overlap.
            if (cLibX == L_RANG) {
                if ((i == 9) || (i == 29) || (i == 89) || (i == 179) || (i == 269) || (i == 354)) {
                    tv = ValueData[0].fVal[i];
                    if (tv > GDef.THRESH_VAL_FLOAT) {
                        if (cAxeY == A_LOG) {
                            ty = py + (logmax - log10(tv)) * ValueData[0].fYScale;
                        } else {
                            ty = py + (fMaxAY - tv) * ValueData[0].fYScale;
                        }
                    } else
                        ty = pymin;
                    SelLigne(g, 1, 1);
                    TracerLigne(g, tx + fXStep / 2, pymin, false);
                    TracerLigne(g, tx + fXStep / 2, ty, true);
                    SelLigne(g, 0, 1);
                    if (tx >= txfree) {
                        szWorkBuf = Integer.toString(i + 1);
                        TracerTexte(g, tx + fXStep / 2 - CalculerLargeur(szWorkBuf) / 2, pymin + fFontH, szWorkBuf);
                        szWorkBuf = "DC";
                        switch (i) {
                        case 9:
                            szWorkBuf = "DCC";
                            break;
                        case 29:
                            szWorkBuf = "DC1";
                            break;
                        case 89:
                            szWorkBuf = "DC3";
                            break;
                        case 179:
                            szWorkBuf = "DC6";
                            break;
                        case 269:
                            szWorkBuf = "DC9";
                            break;
                        case 354:
                            szWorkBuf = "DCE";
                            break;
                        }
                        TracerTexte(g, tx + fXStep / 2 - CalculerLargeur(szWorkBuf) / 2, pymin + 2 * fFontH, szWorkBuf);
                        txfree += CalculerLargeur(szWorkBuf);
                    }
                }
            }
            // Calendar or counter labels go on every position except the right edge. nCtrLibX
            // counts the labels drawn; in L_NOMBRE mode it replaces the day, month or year. A
            // label is drawn only if it starts left of the plot's right end.
            if ((i != jfin) && (cLibX != L_RIEN) && (cLibX != L_RANG)) {
                if ((nLib == P_JOUR) || ((nLib == P_MOIS) && (jour == 1)) ||
                        ((nLib == P_AN) && (mois == 1) && (jour == 1))) {
                    nCtrLibX++;
                    switch (nLib) {
                    case P_JOUR:
                        if (cLibX == L_NOMBRE)
                            jour = nCtrLibX;
                        else {
                            // Date mode adds a month-and-year caption on the lowest line at the
                            // first index and at each month start, when there is room.
                            if (((i == 0) || (jour == 1)) && (tx >= txfree)) {
                                szWorkBuf = DateUtil.getNomMois(mois - 1) + " " + an;
                                TracerTexte(g, tx, y2 - fFontH - fBorder, szWorkBuf);
                                txfree += CalculerLargeur(szWorkBuf);
                            }
                        }
                        szWorkBuf = Integer.toString(jour);
                        break;
                    case P_MOIS:
                        if (cLibX == L_NOMBRE)
                            szWorkBuf = Integer.toString(nCtrLibX);
                        else {
                            if (((i == 0) || (mois == 1)) && (tx >= txfree)) {
                                szWorkBuf = Integer.toString(an);
                                TracerTexte(g, tx, y2 - fFontH - fBorder, szWorkBuf);
                                txfree += CalculerLargeur(szWorkBuf);
                            }
                            szWorkBuf = DateUtil.getSigleMois(mois - 1);
                        }
                        break;
                    default:
                        if (cLibX == L_NOMBRE)
                            an = nCtrLibX;
                        szWorkBuf = Integer.toString(an);
                        break;
                    }
                    if ((v = tx + fXOffset - CalculerLargeur(szWorkBuf) / 2) < px + pw)
                        TracerTexte(g, v, y2 - 2 * fFontH - fBorder, szWorkBuf);
                }
            }
        }
        // After the loop tx is one step past the right edge, so this right-aligns the X title on
        // that edge.
        tx -= fXStep + CalculerLargeur(szUX);
        TracerTexte(g, tx, y2 - fFontH - fBorder, szUX);
        // A mark at logical y 90 with fSizeY 180 stores 90 / 180 × 320 = 160 in marquesY. Labels
        // go in the 40 units kept right of the plot.
        if (marques != null) {
            SelCouleur(g, 4); // blue
            for (i = 0; i < marques.length; i++) {
                v = marques[i];
                if (cAxeY == A_LOG) {
                    ty = py + (logmax - log10(v)) * ValueData[0].fYScale;
                } else {
                    ty = py + (fMaxAY - v) * ValueData[0].fYScale;
                }
                TracerLigne(g, px, ty, false);
                TracerLigne(g, px + pw, ty, true);
                marquesY[i] = (int) (ty / fSizeY * PREFY);
                TracerTexte(g, px + pw + 4, ty + fFontH / 2, marquesLib[i]);
            }
        }
        // Points sit in the middle of their slots. Missing values either restart the line or, when
        // bNoValFloat is false, are drawn at NOVALHEIGHT from the plot bottom.
        for (i = 0; i < ValueData.length; i++) {
            SelCouleur(g, i + 1);
            bFirstPoint = true;
            tyold = py0;
            if (!(ValueData[i].cCourbe == C_RIEN)) {
                tx = px + fXStep / 2;
                for (j = jdeb; j < jfin; tx += fXStep, j++) {
                    tv = ValueData[i].fVal[j];
                    if (tv > GDef.THRESH_VAL_FLOAT) {
                        if (cAxeY == A_LOG) {
                            ty = py + (logmax - log10(tv)) * ValueData[0].fYScale;
                        } else {
                            ty = py + (fMaxAY - tv) * ValueData[0].fYScale;
                        }
                    } else {
                        if (ValueData[i].bNoValFloat) {
                            bFirstPoint = true;
                            continue;
                        } else
                            ty = pymin + GDef.NOVALHEIGHT;
                    }
                    // Bars rise from the baseline py0; with clipping their tops are held between
                    // pymax and pymin.
                    if (ValueData[i].cCourbe == C_BATON) {
                        if (bClip) {
                            if (ty < pymax)
                                ty = pymax;
                            if (ty > pymin)
                                ty = pymin;
                        }
                        TracerLigne(g, tx, py0, false);
                        TracerLigne(g, tx, ty, true);
                    } else {
                        // The first point only moves the pen, and only when it is inside the clip
                        // range.
                        if (bFirstPoint) {
                            if (!bClip || ((ty >= pymax) && (ty <= pymin)))
                                TracerLigne(g, tx, ty, false);
                            bFirstPoint = false;
                        } else {
                            // With clipping, a segment is skipped only when both ends lie beyond
                            // the same limit.
                            if (!bClip || (((tyold >= pymax) || (ty >= pymax)) &&
                                    ((tyold <= pymin) || (ty <= pymin)))) {
                                // Steps go horizontally at the old level to the slot boundary,
                                // then vertically to the new level, then horizontally to the
                                // point, with the vertical part held inside the limits.
                                if (ValueData[i].cCourbe == C_STEP) {
                                    ttx = tx - fXStep / 2;
                                    if (!bClip || ((tyold >= pymax) && (tyold <= pymin)))
                                        TracerLigne(g, ttx, tyold, true);
                                    if (bClip && (tyold < pymax))
                                        TracerLigne(g, ttx, pymax, false);
                                    if (bClip && (tyold > pymin))
                                        TracerLigne(g, ttx, pymin, false);
                                    tty = ty;
                                    if (bClip && (ty < pymax))
                                        tty = pymax;
                                    if (bClip && (ty > pymin))
                                        tty = pymin;
                                    TracerLigne(g, ttx, tty, true);
                                    if (!bClip || ((ty >= pymax) && (ty <= pymin)))
                                        TracerLigne(g, tx, ty, true);
                                } else {
                                    // Clipped straight segments are cut where they meet a limit by
                                    // linear interpolation. tyold = 10, ty = 40, pymax = 20 and
                                    // fXStep 4 move the pen to tx - 4 × (-20)/(-30) = tx - 2.67 on
                                    // pymax.
                                    ttx = tx;
                                    tty = ty;
                                    if (bClip) {
                                        if (tyold < pymax) {
                                            ttx = tx - fXStep * (pymax - ty) / (tyold - ty);
                                            TracerLigne(g, ttx, pymax, false);
                                            ttx = tx;
                                        }
                                        if (tyold > pymin) {
                                            ttx = tx - fXStep * (pymin - ty) / (tyold - ty);
                                            TracerLigne(g, ttx, pymin, false);
                                            ttx = tx;
                                        }
                                        if (ty < pymax) {
                                            ttx = tx - fXStep * (pymax - ty) / (tyold - ty);
                                            tty = pymax;
                                        }
                                        if (ty > pymin) {
                                            ttx = tx - fXStep * (pymin - ty) / (tyold - ty);
                                            tty = pymin;
                                        }
                                    }
                                    TracerLigne(g, ttx, tty, true);
                                }
                            }
                        }
                        // tyold is updated even when a segment is skipped, so the next segment
                        // starts from the true previous point.
                        tyold = ty;
                    }
                }
            }
            // Symbols are drawn in a second pass so they sit above all lines, and only inside the
            // Y range.
            if (ValueData[i].bMarque) {
                tx = px + fXStep / 2;
                for (j = jdeb; j < jfin; tx += fXStep, j++) {
                    tv = ValueData[i].fVal[j];
                    if (tv > GDef.THRESH_VAL_FLOAT) {
                        if (cAxeY == A_LOG) {
                            ty = py + (logmax - log10(tv)) * ValueData[0].fYScale;
                        } else {
                            ty = py + (fMaxAY - tv) * ValueData[0].fYScale;
                        }

                        if ((ty >= pymax) && (ty <= pymin))
                            TracerSymbole(g, tx, ty, i);
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Heights under 2.5 pick 10 points, under 4 pick 11, and others 12. The average width is the
     * width of the 52 letters over 52, in logical units.
     */
    public int SelFont(Graphics g, double h, boolean angle) {
        int i;

        bAngle = angle;
        if (h < 2.5)
            i = 0;
        else if (h < 4)
            i = 1;
        else
            i = 2;
        g.setFont(hFont[i]);
        fmCur = g.getFontMetrics(hFont[i]);
        fFontW = fmCur.stringWidth("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ") /
                (52.0 * fScaleX);
        fFontH = fmCur.getHeight() / fScaleY;
        return 0;
    }

    /**
     * g is not used; the type and width are only stored for TracerLigne and drawDotsOrLine.
     */
    public int SelLigne(Graphics g, int l, int w) {
        nTypeLigne = l;
        nEpaisseur = w;
        return 0;
    }

    /**
     * Rank mode shifts colours 1 to 4 down by one, with 0 becoming 4. With two series, 1 maps to 4
     * and 2 is first raised to 3 and then becomes 2; colour 0 for axes is unchanged.
     */
    public int SelCouleur(Graphics g, int c) {
        if ((cLibX == L_RANG) && (c > 0) && (c < 5)) {
            if ((ValueData.length == 2) && (c == 2))
                c++;
            if (--c == 0)
                c = 4;
        }
        g.setColor(crColor[c]);
        return 0;
    }

    /**
     * Vertical text is measured as one line height per character.
     */
    public double CalculerLargeur(String s) {
        double w;

        if (bAngle) {
            w = s.length() * fFontH;
        } else {
            w = fmCur.stringWidth(s) / fScaleX;
        }
        return w;
    }

    /**
     * p false only moves the pen; p true draws from the last pen position. A call landing on the
     * same pixel does nothing, which avoids zero-length lines.
     */
    public int TracerLigne(Graphics g, double x, double y, boolean p) {
        int utx, uty;

        utx = (int) (x * fScaleX);
        uty = (int) (y * fScaleY);
        if ((utx == uOldX) && (uty == uOldY))
            return 0;
        if (p) {
            drawDotsOrLine(g, uOldX, uOldY, utx, uty);
            // Widths of 2 and more draw a second line one pixel aside.
            if (nEpaisseur >= 2) {
                // The second line is offset right for vertical lines and down for all others.
                if (uOldX == utx)
                    drawDotsOrLine(g, uOldX + 1, uOldY, utx + 1, uty);
                else
                    drawDotsOrLine(g, uOldX, uOldY + 1, utx, uty + 1);
            }
        }
        fOldX = x;
        fOldY = y;
        uOldX = utx;
        uOldY = uty;
        return 0;
    }

    /**
     * With a non-solid type, vertical and horizontal lines become 2-pixel dashes every 6 pixels.
     * From y 0 to 20 that gives 0-2, 6-8, 12-14, then 18-20 from the tail. Slanted lines are
     * always solid.
     */
    private void drawDotsOrLine(Graphics g, int x1, int y1, int x2, int y2) {
        if (((x1 == x2) || (y1 == y2)) && (nTypeLigne > 0)) {
            int i;
            if (x1 == x2) {
                if (y1 > y2) {
                    i = y1;
                    y1 = y2;
                    y2 = i;
                }
                for (i = y1; i < y2 - 2; i += 6) {
                    g.drawLine(x1, i, x2, i + 2);
                }
                if (i < y2)
                    g.drawLine(x1, i, x2, y2);
            } else {
                if (x1 > x2) {
                    i = x1;
                    x1 = x2;
                    x2 = i;
                }
                for (i = x1; i < x2 - 2; i += 6) {
                    g.drawLine(i, y1, i + 2, y2);
                }
                if (i < x2)
                    g.drawLine(i, y1, x2, y2);
            }
        } else {
            g.drawLine(x1, y1, x2, y2);
        }
    }

    /**
     * y is the bottom of the text, since the descent is subtracted from the baseline. Vertical
     * mode stacks single characters so the last one ends near y. The pen is reset so the next line
     * starts with a move.
     */
    public int TracerTexte(Graphics g, double x, double y, String s) {
        int i, tx, ty;

        tx = (int) (x * fScaleX);
        ty = (int) (y * fScaleY);
        if (bAngle) {
            tx -= (fFontW * fScaleX + fmCur.getDescent());
            ty -= fFontH * fScaleY * (s.length() - 0.75);
            for (i = 0; i < s.length(); i++) {
                g.drawString(s.substring(i, i + 1), tx, ty);
                ty += fFontH * fScaleY;
            }
        } else {
            ty -= fmCur.getDescent();
            g.drawString(s, tx, ty);
        }
        fOldX = fOldY = -1;
        uOldX = uOldY = -1;
        return 0;
    }

    /**
     * Draws the series' character from GDef.cMark, centred on x and a quarter line below y so it
     * sits roughly on the point.
     */
    public int TracerSymbole(Graphics g, double x, double y, int is) {
        int tx, ty;

        String m = GDef.cMark.substring(is, is + 1);
        tx = (int) ((x - CalculerLargeur(m) / 2) * fScaleX);
        ty = (int) ((y + fFontH / 4) * fScaleY);
        g.drawString(m, tx, ty);
        fOldX = fOldY = -1;
        uOldX = uOldY = -1;
        return 0;
    }

    /**
     * Takes two corners and converts them to the width and height that AWT expects.
     */
    public int TracerRectangle(Graphics g, double x1, double y1, double x2, double y2, boolean bFill) {
        int tx1, ty1, tx2, ty2;

        tx1 = (int) (x1 * fScaleX);
        ty1 = (int) (y1 * fScaleY);
        tx2 = (int) (x2 * fScaleX);
        ty2 = (int) (y2 * fScaleY);
        if (bFill)
            g.fillRect(tx1, ty1, tx2 - tx1, ty2 - ty1);
        else
            g.drawRect(tx1, ty1, tx2 - tx1, ty2 - ty1);
        fOldX = fOldY = -1;
        uOldX = uOldY = -1;
        return 0;
    }

    /**
     * Null until the first SetRedraw(true).
     */
    public Image getImage() { return im; }

    /**
     * Non-positive input yields NaN or -Infinity; the log axis code guards for this through the
     * positive-minimum check and the missing-value threshold.
     */
    protected static double log10(double x) {
        return Math.log(x) / Math.log(10);
    }
}
