package dg2.hydro.helper;

import be.ciger.util.DateUtil;
import be.ciger.util.NumberUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;

/**
 * Panneau AWT interactif (zoom, sondage des courbes)
 * classe helper graphes
 * (package externe)
 */

public class GKitIO extends GKit {

	// marque et rectangle de zoom (coins absolus)
    int nMarkX1, nMarkY1;
    int nMarkX2, nMarkY2;
    protected int nOldMX, nOldMY;   // coin initial (fixe)
    protected boolean bDrag;
    protected boolean bRight;
	// barre de statut
    protected GMsg msg = new GMsg();
    private int nCTC, nVTC;
    private double xTC, yTC;
    private String szTextTC;
    private long lDTC;
    private int nHTC;

	public GKitIO(double width, double height, boolean border) {
		super(width, height, border);
        add("South", msg);
        msg.setBackground(Color.lightGray);
	}

	public GKitIO(boolean border) { this (SIZEX, SIZEY, border); }
	public GKitIO(double width, double height) { this(width, height, false); }
	public GKitIO() { this(SIZEX, SIZEY, false); }

    @Override
    /* Override : efface message d'état */
    public int OuvrirGraphe (final int nbCourbes, final byte cType, final byte cPasDon) {
        AfficherMessage ("", 7);
        return super.OuvrirGraphe(nbCourbes, cType, cPasDon);
    }

	// tailles préférée et minimale
    @Override
    public Dimension preferredSize() { return new Dimension (PREFX, PREFY + 16); }
    @Override
	public Dimension minimumSize() { return new Dimension (MINX, MINY + 16); }

	// annule la marque et le rectangle
    @Override
	public void paint(final Graphics g) {
		nMarkY2 = -1;
		nMarkX2 = -1;
		nMarkY1 = -1;
		nMarkX1 = -1;
		super.paint(g);
	}

	// - CLASS IOGRAPH ---------------------------------------------------------
	// CallBack - clic souris sur composant graphique, tracé rectangle / premier point
    @Override
    public boolean mouseDown(final Event evt, final int x, final int y)
	{
        AfficherMessage("", 7);
        requestFocus();
        bRight = (evt.modifiers & Event.META_MASK) != 0;
        if (bRight) {
			// force clip par défaut
			bClip = false;
			SetRedraw(true);
		}
		else {
			nOldMX = x;
			nOldMY = y;
			bDrag = false;
			nMarkX2 = x;
			nMarkY2 = y;
			EffacerMarque();
		}		
		return false;
	}
	// CallBack - drague souris sur composant graphique, tracé rectangle / deuxième point
    @Override
    public boolean mouseDrag (final Event evt, final int x, final int y)
	{
		if (!bRight) {

			if (nMarkX2 != x || nMarkY2 != y)
			{
				Graphics g = getGraphics();
				g.setXORMode(Color.white);
				if (bDrag)
                    g.drawRoundRect(Math.min(nMarkX2,nOldMX), Math.min(nMarkY2,nOldMY), Math.abs(nMarkX2-nOldMX), Math.abs(nMarkY2-nOldMY), 0, 0);
                g.drawRoundRect(Math.min(x,nOldMX), Math.min(y,nOldMY), Math.abs(x-nOldMX), Math.abs(y-nOldMY), 0, 0);
				g.setPaintMode();
				g.dispose();
	
				nMarkX2 = x;
				nMarkY2 = y;
				bDrag = true;
			}
		}
		return false;
	}
	// CallBack - relachement souris sur composant graphique une fois le rectangle tracé, zoom, ou test point graphe
    @Override
    public boolean mouseUp(final Event evt, final int x, final int y)
	{
		int nMin, nMax, i;
        double v, max, min, dx, dy;
        double fYMin, fYMax;
        double fXStep2;

        if (bRight)
            return true;

		if (nOldMX==x && nOldMY==y)
		{
			// teste la proximité d'une courbe de données

            dx = (x / fScaleX);
            dy = (y / fScaleY);
            if (TesterCourbe(dx, dy) >= 0) {
                if (nCTC >= 0) {
					AfficherMarque(xTC, yTC);
					AfficherMessage(szTextTC, nCTC+1);
				}
			}
		}
		else
		{
			if (bDrag) {
				Graphics g = getGraphics();
				g.setXORMode(Color.white);
                g.drawRoundRect(Math.min(nMarkX2,nOldMX), Math.min(nMarkY2,nOldMY), Math.abs(nMarkX2-nOldMX), Math.abs(nMarkY2-nOldMY), 0, 0);
				g.setPaintMode();
				g.dispose();
			}

            // demi-pas en x
            fXStep2 = (fXw / (jfin-jdeb)) / 2.0;
            if (cAxeY == A_LOG) {
                max = log10(ValueData[0].fYSup); min = log10(ValueData[0].fYInf);
            } else {
                max = ValueData[0].fYSup; min = ValueData[0].fYInf;
            }
            // coin initial
            dx = nOldMX / fScaleX;
            dy = nOldMY / fScaleY;
            if (dx < fX0) dx = fX0;
            else if (dx > (fX0+fXw)) dx = fX0+fXw;
            nMin = Math.min(((int)((((dx+fXStep2-fX0)/fXw)*(jfin-jdeb))-0.5))+jdeb, jfin-1);
            if (dy < fY0) {
                dy = fY0;
                v = max;
			} else if (dy > (fY0+fYh)) {
                dy = fY0+fYh;
                v = min;
			} else
                v = max-((dy-fY0)*(max-min)/fYh);
            if (cAxeY == A_LOG) fYMin = Math.pow(10.0, v);
            else fYMin = v;
            // coin final
            dx = x / fScaleX;
            dy = y / fScaleY;
            if (dx < fX0) dx = fX0;
            else if (dx > (fX0+fXw)) dx = fX0+fXw;
			nMax = Math.min(((int)((((dx+fXStep2-fX0)/fXw)*(jfin-jdeb))-0.5))+jdeb, jfin-1);
            if (dy < fY0) {
                dy = fY0;
                v = max;
			} else if (dy > (fY0+fYh)) {
                dy = fY0+fYh;
                v = min;
			} else
                v = max-((dy-fY0)*(max-min)/fYh);
            if (cAxeY == A_LOG) fYMax = Math.pow(10.0, v);
            else fYMax = v;
            // sens du tracé souris ?
			if (nMax==nMin || fYMax==fYMin)
				i = -1; 
			else {
                if (nMax < nMin) { i = nMax; nMax = nMin; nMin = i; }
                if (fYMax < fYMin) { double my = fYMax; fYMax = fYMin; fYMin = my; }
                bClip = true;
				nIdxMin = nMin;
				nIdxMax = nMax;
				fClipMin = fYMin;
				fClipMax = fYMax;
				SetRedraw(true);
			}
		}
		return false;
	}
    // traitement clavier
    @Override
    public boolean keyDown (final Event evt, final int key) {
	  if (key==Event.ESCAPE) {
			// force clip par défaut
			bClip = false;
			SetRedraw(true);
		}
		return false;
	}
    /**
     * Affiche un message d'information dans la barre de statut du graphe
     * @param cType indice de couleur du message
     * @return 0
     */
    int AfficherMessage (final String Text, int cType) {
    	// Cas spécial abscisse en rang : indice de couleur décalé,
    	// la première couleur devient la couleur 4 ; avec deux courbes, la courbe 2 garde la couleur 2
    	if (cLibX == L_RANG)
    		if ((cType>0) && (cType<5)) {
    			if ((ValueData.length == 2) && (cType == 2))
    				cType++;
    			if (--cType==0) 
    				cType = 4;
    		}
        msg.setText(Text, crColor[cType]);
		return 0;
	}
	// Teste si le point (en coords normales) est proche d'une courbe de données,
	// mémorise la courbe la plus proche (nCTC), l'indice (nVTC), la position (xTC,yTC) et le texte
	// retourne -1 hors de la zone du graphe, 0 sinon
	int TesterCourbe(final double mx, final double my)
	{
		int i, k, j;
        double fXStep2, e, v, dy, y, min;

        nVTC = -1;
        nCTC = -1;

		if (mx<fX0 || mx>(fX0+fXw) || my<(fY0-3) || my>(fY0+fYh+3))
			return -1;
                    
		// index dans les courbes
        fXStep2 = (fXw / (jfin-jdeb)) / 2.0;
        j = Math.min(((int)((((mx+fXStep2-fX0)/fXw)*(jfin-jdeb))-0.5))+jdeb, jfin-1);
		// test toutes les courbes
        e = 9.9e19;
		k = -1;
		if (cTypeGraphe == G_2OPP) 
		{
			for (i=0; i<2; i++)
			{
                min = ValueData[i].fYInf;
				// Valeur à afficher (Stack : courbe 0 en bas)
                if ((y=ValueData[i].fVal[j]) <= GDef.THRESH_VAL_FLOAT)
				{
                    // No Val Float
                    if (i==0) v = fY0+fYh+3;
                    else v = fY0-3;
				}
				else
				{
					// Mesure - Y linéaire
                    if (i==0) v = fY0+fYh-(y-min)*ValueData[0].fYScale;
                    else v = fY0+(y-min)*ValueData[1].fYScale;
				}
                // Test
                dy = (v-my);
                if (dy < 0) dy = -dy;
                if (dy < e)
                {
                    // Mémorisé
                    e = dy;
					k = i;
                    yTC = v;
				}
			}
		}
		else
		{
            if (cAxeY == A_LOG) min = log10(ValueData[0].fYInf); else min = ValueData[0].fYInf;
			for (i=0; i<ValueData.length; i++)
			{
				// Valeur à afficher
                if ((y=ValueData[i].fVal[j]) <= GDef.THRESH_VAL_FLOAT)
                    // No Val Float
                    v = fY0+fYh+3;
				else
				{
					// Mesure - Y linéaire/log
					if (cAxeY==A_LOG) y = log10(y);
                    v = fY0+fYh-(y-min)*ValueData[0].fYScale;
				}
                // Test
                dy = (v-my);
                if (dy < 0) dy = -dy;
                if (dy < e)
                {
                    // Mémorisé
                    e = dy;
					k = i;
                    yTC = v;
				}
			}
		}			

		// Mémorise informations de la courbe la plus proche (k)
		if (k >= 0)
		{
			nVTC = j;
			nCTC = k;
            // mémorise position
            xTC = fX0+(j-jdeb+0.5)*fXw/(jfin-jdeb);
			// date de début : courbe proche si type 2, sinon courbe 0
            long lD = ValueData[cTypeGraphe == G_MULTIP ? k : 0].lDateD;
			// date/heure du point
			String szT = "";
			int t = 0;
			switch (cPas) {
				case GDef.PAS_H :
                    t = j;
                    if (cTypeGraphe == G_MULTIP)
                        t -= ValueData[k].nOffsetT;
                    lD += t / 24;
                    szT = " à " + Integer.toString((t % 24)+1) + "h";
					break;
				case GDef.PAS_J :
                    if (cTypeGraphe == G_MULTIP)
                        lD += j-ValueData[k].nOffsetT;
                    else
                    	lD += j;
					break;
				default :
                    t = j;
                    if (cTypeGraphe == G_MULTIP)
                        t -= ValueData[k].nOffsetT;
                    if (t > 0)
    					lD += DateUtil.nbJoursMois(lD, 0, t-1);
			}
			// formate chaîne selon type d'abscisse
			switch (cLibX) {
				case L_RANG :
					// abscisse en rang
                    szTextTC = ValueData[k].mes.getMesure() + 
							"    " + GDef.getUnites(ValueData[k].mes.getCodeMesure()) +
                            " = " + NumberUtil.formatDouble(ValueData[k].fVal[nVTC], 3) +
							"    rang = " + (nVTC+1);
					break;
				default :
					// version temps absolu / indifférent
                    szTextTC = "    " + GDef.getUnites(ValueData[k].mes.getCodeMesure()) +
                            " = " + NumberUtil.formatDouble(ValueData[k].fVal[nVTC], 3) +
                            DateUtil.format(DateUtil.fromJour(lD),
                                    "    le DD MMMM YYYY") +
							szT;
			}
            lDTC = lD;
            nHTC = t;
		}
		return 0;
	}
	// affichage d'une marque en croix (mode XOR)
	public int AfficherMarque(final double x, final double y)
	{
		// (attention x,y graphiques)
        nMarkX1 = (int)(x*fScaleX);
        nMarkY1 = (int)(y*fScaleY);
		Graphics g = getGraphics();
		g.setXORMode(Color.white);
        g.fillRect(nMarkX1-10, nMarkY1, 20, 1);
        g.fillRect(nMarkX1, nMarkY1-10, 1, 20);
		g.setPaintMode();
		g.dispose();
		return 0;
	}
	// efface la marque affichée
	public int EffacerMarque()
	{
		// (attention x,y graphiques)
		if (nMarkX1 >= 0)
		{
			Graphics g = getGraphics();
			g.setXORMode(Color.white);
            g.fillRect(nMarkX1-10, nMarkY1, 20, 1);
            g.fillRect(nMarkX1, nMarkY1-10, 1, 20);
			g.setPaintMode();
			g.dispose();
		}
		nMarkY1 = -1;
		nMarkX1 = -1;
		return 0;
	}
}
