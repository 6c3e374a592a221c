/*
 * Wraps an int array indexed [x][y], computed in memory, as an image that can be shown under a
 * given name. getImage builds the colour image on first use, and setSeuils or recreer rebuild it
 * from the same values. Thresholds start at 0 and 1000.
 */
package traitement;

import java.awt.Image;
import java.awt.image.MemoryImageSource;

/**
  * classe pour afficher les images crées en mémoire.
  *
  */
public class ImageMemoire implements ImageIntf {
  private Traitement app;
  private String    nom;
  
  private int dimx=0;     // dimension de l'image
  private int dimy=0;     // -- "" --
  private int seuil_inf=0;
  private int seuil_sup=1000;
  
  private Image img=null;
  private int[][] valeurs;

  
  public ImageMemoire(String nom, int[][] valeurs, Traitement app) {
    this.nom=nom;
    // The array is kept by reference, so changes made by the caller appear at the next rebuild.
    this.valeurs=valeurs;
    // Extrait la dimension
    dimx=this.valeurs.length;
    // The array must have at least one column; the height is taken from the first column.
    dimy=this.valeurs[0].length;
    this.app=app;
  }
  
  
  public String getNom() {
    return nom;
  }
  

  private void creationImage() {
    int[][] palette=app.getPalette();
    int[] pixels=new int[dimx*dimy];
    int index=0;
    for (int j=0; j<dimy; j++) {
      for (int i=0; i<dimx; i++) {
        // Same mapping as for FITS images: 256*(value-seuil_inf)/(seuil_sup-seuil_inf+1), rounded,
        // clamped to 0..255, then coloured through the palette.
        int v=(int)Math.round(256.0*(valeurs[i][j]-seuil_inf)/(seuil_sup-seuil_inf+1));
        if (v<0) v=0;
        else if (v>255) v=255;
        pixels[index++]=(0xFF000000)|(palette[v][0]<<16)|(palette[v][1]<<8)|
                           palette[v][2];
      }
    }
    if (img!=null) img.flush();
    img=app.createImage(new MemoryImageSource(dimx, dimy, pixels, 0, dimx));
  }

  //-------------------------------------------------------------
  // Méthodes nécessaires à l'interface ImageIntf
  //-------------------------------------------------------------

  public Image getImage() {
    if (img==null && valeurs!=null) creationImage();
    return img;
  }
  
  
  public int getSeuilInf() {
    return seuil_inf;
  }
  
  
  public int getSeuilSup() {
    return seuil_sup;
  }
  
  
  public void setSeuils(int seuil_inf, int seuil_sup) {
    this.seuil_inf=seuil_inf;
    this.seuil_sup=seuil_sup;
    creationImage();
  }
  
  
  public void recreer() {
    if (img!=null) creationImage();
  }
  
  
  public int[][] getValeurs() {
    return valeurs;
  }
  
}
