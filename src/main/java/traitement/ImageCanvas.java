package traitement;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The overlay (point, line or circle) is drawn in XOR mode, so drawing the same shape twice erases
 * it. Every erase must happen before p1 or p2 changes, and every redraw after.
 */
class ImageCanvas extends Canvas implements MouseMotionListener,
  MouseListener, KeyListener {

  // Constantes : les différents outils de sélection de région
  static public final int RIEN = 0;
  static public final int POINT = 1;
  static public final int LIGNE = 2;
  static public final int CERCLE = 3;
  // Références aux objets créateurs
  Traitement app;
  // L'image
  Image image;
  Dimension size;
  int w,h;
  int outil;
  // L'objet en création
  Point p1 = null;
  Point p2 = null;

  /** Fonction ImageCanvas:
  *   Construit un canevas infographique.
  */
  public ImageCanvas (Image img, Traitement app) {
    if (img == null) {
      System.err.println("ImageCanvas: erreur: image == null");
      return;
    }
    image = img;
    this.app = app;
    w = img.getWidth(null);
    h = img.getHeight(null);
    // The size is -1 while the image is still loading; 100x100 is then used as the canvas size.
    if ( (w==-1) || (h==-1) ) {
      System.err.println("ImageCanvas: erreur: image non chargée");
      w = 100; h=100;
    }
    size = new Dimension(w, h);
    // Les paramètres du Canvas
    setCursor( new Cursor(Cursor.CROSSHAIR_CURSOR) );
    addMouseMotionListener(this);
    addMouseListener(this);
    addKeyListener(this);
  }

  /** changerImage:
   *  Remplace l'image affichée par la nouvelle.
   */
  public void changerImage(Image img) {
    image = img;
    repaint();
  }
  /** Fonction getPreferredSize, getMinimumSize:
   *   Revoie la taille du Canvas
   */
  public Dimension getPreferredSize() { return getMinimumSize(); }
  public Dimension getMinimumSize() { return size; }

  /** Fonction paint:
   *   Repeint le Canvas
   */
  public void paint(Graphics g)
  {
    // Painting the image covers the old overlay, so the object is XOR-drawn once to show it again.
    g.drawImage(image, 0, 0, this);
    dessinerObjet();
  }

  public void mouseMoved(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent evt)
  {
    // The previous line is erased with the old p2 before p2 moves; on the first drag p2 is null
    // and nothing is erased.
    if ((outil==LIGNE) && (p1 != null)) {
      if (p2 != null) dessinerLigne();
      p2 = evt.getPoint();
      dessinerLigne();
    }
    else if ((outil==CERCLE) && (p1 != null)) {
      if (p2 != null) dessinerCercle();
      p2 = evt.getPoint();
      dessinerCercle();
    }
  }

  /** Fonction mouseClicked:
   *   Prend en charge le clic de la souris
   */
   public void mouseClicked(MouseEvent evt) {
  if (outil == POINT)
  { // efface le point précédent et dessine le nouveau
    // Erases the old cross before p1 is replaced.
    if (p1 != null) dessinerPoint();
    p1 = evt.getPoint();
    dessinerPoint();
  }
}
 public void mouseEntered(MouseEvent evt) {
}
 public void mouseExited(MouseEvent evt){
}

  /** Fonction mousePressed:
   *   Prend en charge l'appui du bouton de la souris
   */
  public void mousePressed(MouseEvent evt)
  {
    if (outil == LIGNE)
    {
      // Erases the last finished line so that a new press starts a clean shape.
      if (p2 != null) // efface la ligne précédente
      {
        dessinerLigne();
        p2 = null;
      }
      p1 = evt.getPoint();
    }
    else if (outil == CERCLE)
    {
      if (p2 != null) // efface le cercle précédent
      {
        dessinerCercle();
        p2 = null;
      }
      p1 = evt.getPoint();
    }
  }

  /** Fonction mouseReleased:
   *   Prend en charge le relachement du bouton de la souris
   */
  public void mouseReleased(MouseEvent evt)
  {
    if (outil == LIGNE)
    {
      if (p2 != null) dessinerLigne();
      p2 = evt.getPoint();
      dessinerLigne();
    }
    else if ((outil == CERCLE) && (p2 == null))
    { // simple clic sans glisser : cercle de rayon nul
      p2 = evt.getPoint();
      dessinerCercle();
    }
    else if (outil == POINT)
    { // le relâchement précède le clic : le point est pris dès maintenant
      mouseClicked(evt);
    }
// TRAITEMENT DE L'EVENEMENT ...
    app.suiteOperation(p1, p2);
  }

  /** keyPressed:
   *   Déplace (flèches) ou agrandit ('+' / '-' du pavé numérique)
   *   l'élément graphique en cours de création.
   */
  public void keyPressed(KeyEvent e) {
    switch (e.getKeyCode()) {
    case KeyEvent.VK_LEFT:
      deplacer(-1, 0);
      break;
    case KeyEvent.VK_UP:
      deplacer(0,-1);
      break;
    case KeyEvent.VK_RIGHT:
      deplacer(1,0);
      break;
    case KeyEvent.VK_DOWN:
      deplacer(0,1);
      break;
    case KeyEvent.VK_ADD: //'+' KeyPad
      agrandir(1);
      break;
    case KeyEvent.VK_SUBTRACT: //'-' KeyPad
      agrandir(-1);
      break;
    }
  }

  /** keyReleased:
   *   Appelé lors du relâchement d'une touche du clavier
   */
  public void keyReleased(KeyEvent e) {
  }
     
  /** keyTyped:
   *   Non utilisé.
   */
  public void keyTyped(KeyEvent e) {
  }

  /** deplacer:
   *   Déplace l'élément graphique en cours de création.
   */
  public void deplacer(int dx, int dy)
  {
// Erase, move, redraw: both ends shift by the same amount, so a circle keeps its radius.
dessinerObjet();
    if (p1 != null) { p1.x += dx; p1.y += dy; }
    if (p2 != null) { p2.x += dx; p2.y += dy; }
dessinerObjet();
  }
  /** agrandir:
   *   Agrandit ou réduit le cercle en cours de création.
   */
  public void agrandir (int pas)
  {
    // Moves p2 away from p1 on each axis (toward p1 if pas < 0), so the radius changes by |pas|:
    // p1=(10,10), p2=(13,12), pas=1 gives p2=(14,13) and the radius goes from 3 to 4.
    if ((outil==CERCLE) && (p1 != null) && (p2 != null)) {
      dessinerCercle();
      if (p2.x>p1.x) p2.x+= pas;
      else p2.x-= pas;
      if (p2.y>p1.y) p2.y+= pas;
      else p2.y-= pas;
      dessinerCercle();
    }
  }

  /** setOutil:
   *   Change l'outil courant dans le panel d'images
   */
  public void setOutil(int o)
  {
    // The current object is erased before switching, because an XOR shape left on screen could no
    // longer be removed once p1 and p2 are cleared.
    if ((outil== POINT) && (p1 != null)) dessinerPoint();
    else if ((outil== LIGNE) && (p2 != null)) dessinerLigne();
    else if ((outil== CERCLE) && (p2 != null)) dessinerCercle();
    this.outil = o;
    p1 = null;
    p2 = null;
  }

  /** fonction dessinerObjet:
   *   Trace l'objet en cours selon l'outil courant.
   */
  public void dessinerObjet (){
    if ((outil== POINT) && (p1 != null)) dessinerPoint();
    if ((outil== LIGNE) && (p1 != null) && (p2 != null)) dessinerLigne();
    if ((outil== CERCLE) && (p1 != null) && (p2 != null)) dessinerCercle();
  }

  /** fonction dessinerPoint:
   *   Le trace.
   */
  public void dessinerPoint(){
    Graphics g = this.getGraphics();
    g.setXORMode(Color.white);
    // A cross with 5-pixel arms, 11 pixels across, centred on p1.
    g.drawLine(p1.x-5, p1.y, p1.x+5, p1.y);
    g.drawLine(p1.x, p1.y-5, p1.x, p1.y+5);
    g.setPaintMode();
    g.dispose();
  }

  /** fonction dessinerLigne:
   *   La trace.
   */
  public void dessinerLigne (){
    Graphics g = this.getGraphics();
    g.setXORMode(Color.white);
    g.drawLine(p1.x, p1.y, p2.x, p2.y);
    g.setPaintMode();
    g.dispose();
  }

  /** fonction dessinerCercle:
   *   Le trace.
   */
  public void dessinerCercle (){
    Graphics g = this.getGraphics();
    g.setXORMode(Color.white);
    // The radius is the larger axis distance, not the Euclidean one: p1=(10,10), p2=(13,17) gives
    // 7 and an oval at (3,3) of size 14x14.
    int rayon = Math.max( Math.abs(p2.x-p1.x), Math.abs(p2.y-p1.y) );
    g.drawOval(p1.x-rayon, p1.y-rayon, rayon*2, rayon*2);
    g.setPaintMode();
    g.dispose();
  }

} // classe
