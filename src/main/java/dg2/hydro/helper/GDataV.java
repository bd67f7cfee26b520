package dg2.hydro.helper;

/**
 * Conteneur de données de courbe
 * (package local)
 */

class GDataV {
    public Mesure mes;
    public double[] fVal;
    public double fMin;
    public long lDateD, lDateF;
    public byte cCourbe;
    public int nOffsetT;     // décalage par rapport à la courbe 0
    // pré/post -processing
    public boolean bMarque;
    public boolean bNoValFloat;
    public boolean bMoyenne;
    public boolean bProvisoire;
    // pré-calculs d'axe
    public double fYScale;
    public double fYInf, fYSup;
    public int nFormatDec;
    public int nFormatTot;

}
