package traitement;

import java.awt.Image;

/**
  * interface minimale qu'une classe doit implanter pour qu'on puisse 
  * utiliser les images ainsi créées.
  *
  */
public interface ImageIntf {

  String getNom();
  
  Image getImage();
  int getSeuilInf();
  int getSeuilSup();
  void setSeuils(int seuil_inf, int seuil_sup);  // l'objet recrée l'image...

  // recommence à concrétiser les valeurs en image...
  // Remarque: l'objet peut utiliser l'attribut img pour savoir s'il doit pré-
  // parer l'image ou non...
  void recreer();
  
  int[][] getValeurs();
}
