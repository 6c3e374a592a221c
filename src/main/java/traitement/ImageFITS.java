/*
 * Reads a FITS image from a URL into an int array indexed [x][y] and turns it into a colour image
 * for display. The header is parsed card by card to get the dimensions, the sample size and the
 * default display thresholds, then the data samples are decoded one by one into valeurs. Reading
 * happens lazily on the first call to getImage or getValeurs. creationImage then maps each value
 * through the thresholds onto the application's palette, and setSeuils or recreer rebuild the
 * image from the same values.
 */
package traitement;

import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;

public class ImageFITS implements ImageIntf {
  private Traitement app;
  private URL       urlImage;
  
  private int dimx=0;     // dimension de l'image
  private int dimy=0;     // -- "" --
  private int bitpix=16;  // taille d'un pixel
  private int seuil_inf=0;
  private int seuil_sup=0;
  
  private Image img=null;
  /**
   * Stays null until lectureFITS gets past the dimension check, so getImage and getValeurs trigger
   * a read again as long as it is null.
   */
  private int[][] valeurs;

  
  public ImageFITS(URL urlImage, Traitement app) {
    this.urlImage=urlImage;
    this.app=app;
  }
  
  
  public String getNom() {
    return new File(urlImage.getFile()).getName();
  }
  

  
  
  //-------------------------------------------------------------
  // Methodes pour FITS
  //-------------------------------------------------------------

  protected void lectureFITS() {
  	// Ouverture du stream
    BufferedInputStream in;
    try {
      in=new BufferedInputStream(urlImage.openStream());
    } catch (Exception ex) {
      System.err.println(
         "Erreur à l'ouverture de "+urlImage.toExternalForm()+
         ": "+ex.getMessage());
      return;
    }
  	boolean fin=false;
  	
  	// Lecture des cartes
  	byte[] ligne=new byte[80];
  	byte[] ligneSuite=new byte[80];
  	int nTotal=0;
  	// The header scan stops after 28800 bytes, that is 10 blocks of 2880 bytes or 360 cards, even
  	// if no END card was found.
  	while (!fin && nTotal<28800) {
  	  try {
        // Lecture d'une carte de 80 octets
    	  // Note: l'utilisation de readFully() serait plus judicieuse
        int nlus;
    	  // On a short read, the rest of the card is requested once more into ligneSuite and
    	  // appended; if that second read is also short, the scan ends after processing the card
    	  // as it stands.
    	  if ((nlus=in.read(ligne,0,80))!=80) {
    	  	if (nlus==-1) fin=true;
    	  	else {
    	  	  int nlus2;
    	  	  if ((nlus2=in.read(ligneSuite,0,80-nlus))!=80-nlus) fin=true;
    	  	  else System.arraycopy(ligneSuite,0,ligne,nlus,nlus2);
    	  	}
        }
    	  nTotal+=80;
  	  
        String strCarte=new String(ligne);

        // A la fin de l'entete, avance le stream au début du bloc suivant
        if (strCarte.startsWith("END")) {
          // True when nTotal is not a multiple of 2880: with END in the 10th card, nTotal=800, so
          // 2080 bytes are skipped to reach 2880, where the data starts.
          if (nTotal/2880!=nTotal/2880.0) {
            // readFully peut être plus judicieux
            long toSkip=(((nTotal/2880)+1)*2880)-nTotal;
            while (toSkip>0 && in.read()!=-1) toSkip--;
            nTotal=((nTotal/2880)+1)*2880;
          }
          fin=true;
        }
        
        // extraction du nom et de la valeur
        int egal=strCarte.indexOf('=');
        // The comment after '/' is cut off; without a slash the value runs to the next-to-last
        // character of the card.
        int slash=strCarte.indexOf('/',egal+1);
        if (slash==-1) slash=strCarte.length()-1;
        String nom;
        if (egal!=-1) nom=strCarte.substring(0,egal);
        else nom="";
        nom=nom.trim().toUpperCase();
        String valeur=strCarte.substring(egal+1,slash).trim();
        // enleve les apostrophes
        if (valeur.startsWith("'") && valeur.endsWith("'")) 
          valeur=valeur.substring(1,valeur.length()-1).trim();
      
        // essaie de récupérer quelques mot-clefs
        if ("NAXIS1".equals(nom)) {
          dimx=(Integer.valueOf(valeur)).intValue(); 
        } else if ("NAXIS2".equals(nom)) {
          dimy=(Integer.valueOf(valeur)).intValue(); 
        } else if ("NAXIS".equals(nom)) {
          int naxis=(Integer.valueOf(valeur)).intValue();
          if (naxis!=2) System.err.println("erreur: nombre de dimensions non géré (NAXIS)");
        } else if ("BITPIX".equals(nom)) {
        	bitpix=(Integer.valueOf(valeur)).intValue();
        } else if ("DATAMIN".equals(nom) && seuil_inf==0) {
        	seuil_inf=(int)Math.round(Double.valueOf(valeur).doubleValue());
        } else if ("DATAMAX".equals(nom) && seuil_sup==0) {
        	seuil_sup=(int)Math.round(Double.valueOf(valeur).doubleValue());
        }
      } catch (Exception ex) {
        System.err.println("Erreur durant la lecture de l'entête: "+
                ex.getClass().getName()+": "+ex.getMessage());
        ex.printStackTrace();
        fin=true;
      }
    }
    // Without a nonzero DATAMAX, the upper threshold is 1000.
    if (seuil_sup==0) seuil_sup=1000;  // valeur par défaut
    
    // On rejected dimensions the stream is closed and valeurs stays null, so getImage returns
    // null.
    if (dimx<0 || dimy<0 || (long)dimx*dimy>Integer.MAX_VALUE) {
      System.err.println("erreur: dimensions de l'image non gérées (NAXIS1, NAXIS2)");
      try {
      in.close();
      } catch (Exception ex) {}
      return;
    }
    
    // Lecture des valeurs de l'image
    valeurs=new int[dimx][dimy];
    int i=0, j=0;
    int abs_bitpix=Math.abs(bitpix);
    try {
      int v0=0, v1=0, v2=0, v3=0;
      // Bytes are read big-endian: v0 holds the high 32 bits of a 64-bit sample, v1 two bytes, v2
      // and v3 one byte each, with v3 always the last byte of the sample; v3 = -1 marks end of
      // stream.
      if (abs_bitpix>32) v0=(in.read()<<24) | (in.read()<<16) | (in.read()<<8) | in.read();
      if (abs_bitpix>16) v1=(in.read()<<8) | in.read();
      if (abs_bitpix>8) v2=in.read();
      v3=in.read();
      while (v3!=-1) {
        // The cast to short sign-extends the two bytes, so 0xFF 0xFE gives -2.
        if (bitpix==16) valeurs[i][j]=(short)((v2<<8) | v3);  // entiers signés
        else if (bitpix>0) valeurs[i][j]=(v1<<16) | (v2<<8) | v3; 
        else if (bitpix==-64) valeurs[i][j]=(int)Math.round(Double.longBitsToDouble(((long)v0<<32) | (((v1<<16) | (v2<<8) | v3) & 0xFFFFFFFFL)));
        else valeurs[i][j]=Math.round(Float.intBitsToFloat((v1<<16) | (v2<<8) | v3));
        i++;
        // x varies fastest: with dimx=3, after i=2 the index wraps to i=0 and j advances by 1.
        if (i>dimx-1) { i=0; j++; }
        if (abs_bitpix>32) v0=(in.read()<<24) | (in.read()<<16) | (in.read()<<8) | in.read();
        if (abs_bitpix>16) v1=(in.read()<<8) | in.read();
        if (abs_bitpix>8) v2=in.read();
        v3=in.read();
      }  // while
    } catch (Exception ex) {
      // Padding after the last sample makes the write at [0,dimy] fail; only a failure elsewhere
      // is reported.
      if (i!=0 || j!=dimy) {
        System.err.println("Erreur à la lecture de "+urlImage.toExternalForm()+
           " à l'index ["+i+","+j+"]");
        System.err.println("(devrait être [0,"+dimy+"])");
        ex.printStackTrace();
      }
    }  // catch
    
    // fermeture du stream
    try {
    in.close();
    } catch (Exception ex) {}
  }


  private void creationImage() {
    int[][] palette=app.getPalette();
    int[] pixels=new int[dimx*dimy];
    int index=0;
    for (int j=0; j<dimy; j++) {
      for (int i=0; i<dimx; i++) {
        // Values are scaled linearly onto 0..255: with seuil_inf=0 and seuil_sup=1000, a value of
        // 500 gives round(256*500/1001)=128; values outside the thresholds are clamped.
        int v=(int)Math.round(256.0*(valeurs[i][j]-seuil_inf)/(seuil_sup-seuil_inf+1));
        if (v<0) v=0;
        else if (v>255) v=255;
        pixels[index++]=(0xFF000000)|(palette[v][0]<<16)|(palette[v][1]<<8)|
                           palette[v][2];
      }
    }
    if (img!=null) img.flush();
    // The pixel array is row-major with j as the row, matching the scan width dimx.
    img=app.createImage(new MemoryImageSource(dimx, dimy, pixels, 0, dimx));
  }

  //-------------------------------------------------------------
  // Méthodes nécessaires à l'interface ImageIntf
  //-------------------------------------------------------------

  public Image getImage() {
    // The image is built only after a successful read.
    if (valeurs==null) lectureFITS();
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
    if (valeurs==null) lectureFITS();
    return valeurs;
  }
  
}
