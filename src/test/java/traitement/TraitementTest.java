/*
 * Runs one test per applet task, opened by picking an item from the first Choice (operations) or
 * the second (palettes). Each test answers the task's selection, name or filter dialogs in order,
 * then waits for the Choice event to finish. It checks the result through imageAffichee, the list
 * items or the canvas pixels. Test images come from grille and fits, so every expected value can
 * be worked out from its formula.
 */
package traitement;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

import static org.junit.Assert.*;

/* Un test par tâche de l'applet, démarrée comme par son hôte. */
public class TraitementTest extends Banc {

  /**
   * An 8x8 background of 10, with 100 at (x,y) and 50 on its four direct neighbours.
   */
  static int[][] etoile(int x, int y) {
    return grille(8, 8, (i, j) -> (i == x && j == y) ? 100 : (Math.abs(i - x) + Math.abs(j - y) == 1) ? 50 : 10);
  }

  /* La même étoile en (3,3) puis en (5,2) ; l'addition avec recentrage attend la première étoile. */
  void commencerAddition() throws Throwable {
    // Between the two images the star moves by (2,-1).
    demarrer(fits("a.fits", 16, etoile(3, 3)), fits("b.fits", 16, etoile(5, 2)));
    choisir(0, rb("addition_avec_recentrage"));
    // No name is asked yet, so the choice event ends here and the task waits for clicks on the
    // canvas.
    selectionner(0, 1);
    attendreFin();
  }

  @Test public void demarrageListeEtPremiereImage() throws Throwable {
    demarrer(a(), b());
    assertArrayEquals(new String[] {"a.fits", "b.fits"}, liste().getItems());
    assertEquals("a.fits", app.imageAffichee.getNom());
    assertEquals("5", seuil(0).getText());
    assertEquals("50", seuil(1).getText());
    // The canvas's preferred size equals the 6x4 image.
    assertEquals(new Dimension(6, 4), canvas().getPreferredSize());
    assertSame(app.imageAffichee.getImage(), canvas().image);
  }

  @Test public void autreImageSansDatamin() throws Throwable {
    demarrer(a(), b());
    afficher(1);
    assertEquals("b.fits", app.imageAffichee.getNom());
    // Without DATAMIN or DATAMAX, the thresholds shown are 0 and 1000.
    assertEquals("0", seuil(0).getText());
    assertEquals("1000", seuil(1).getText());
    assertSame(app.imageAffichee.getImage(), canvas().image);
  }

  @Test public void lecturePixel() throws Throwable {
    demarrer(a());
    souris(canvas(), MouseEvent.MOUSE_MOVED, 2, 1); attendreFin();
    // The pixel read is (2,1) = 10*2+1+1 = 22, and its coordinates are shown counted from 1.
    assertEquals("(3,2) : 22", app.coordLabel.getText().trim());
  }

  @Test public void seuilsManuelsEtErreur() throws Throwable {
    demarrer(a());
    seuil(0).setText("10");
    seuil(1).setText("41");
    // The action on the first field applies both texts at once, so the thresholds become 10 and
    // 41.
    lancer(seuil(0), new ActionEvent(seuil(0), ActionEvent.ACTION_PERFORMED, "10")); attendreFin();
    assertEquals(0xFF000000, pixel(canvas().image, 0, 0)); // 1 sous le seuil bas
    // The span counts both thresholds: 41-10+1 = 32.
    assertEquals(0xFF585858, pixel(canvas().image, 2, 0)); // 21 : 256*11/32 = 88
    assertEquals(0xFFFFFFFF, pixel(canvas().image, 5, 3)); // 54 au-dessus du seuil haut
    seuil(1).setText("x");
    appuyer(bouton(0));
    Alerte alerte = fenetre(Alerte.class);
    valider(alerte);
    // The button's action only ends once the alert is closed. The bad text leaves the high
    // threshold at 41.
    attendreFin();
    assertEquals(41, app.imageAffichee.getSeuilSup());
  }

  @Test public void seuilsAutomatiques() throws Throwable {
    // Values are x+10y, from 0 to 99.
    demarrer(fits("c.fits", 16, grille(10, 10, (i, j) -> i + 10 * j)));
    appuyer(bouton(1)); attendreFin();
    assertEquals("4", seuil(0).getText());
    assertEquals("104", seuil(1).getText());
    assertEquals(104, app.imageAffichee.getSeuilSup());
  }

  @Test public void paletteAppliqueeATouteImage() throws Throwable {
    demarrer(a(), b());
    afficher(1);
    afficher(0);
    choisir(1, rb("rouges")); attendreFin();
    // 54 is above the high threshold of 50, so this pixel gets full red.
    assertEquals(0xFFFF0000, pixel(canvas().image, 5, 3));
    afficher(1);
    assertEquals(0xFF050000, pixel(canvas().image, 1, 0)); // 20 : 256*20/1001 = 5
  }

  @Test public void additionAvecRecentrage() throws Throwable {
    commencerAddition();
    // The circle drawn on a's star at (3,3) is accepted, and the canvas moves on to b.
    tracer(3, 3, 5, 3); attendreFin();
    assertEquals("b.fits", app.imageAffichee.getNom());
    souris(canvas(), MouseEvent.MOUSE_PRESSED, 5, 2); attendreFin();
    souris(canvas(), MouseEvent.MOUSE_RELEASED, 5, 2); // un clic sur l'étoile suffit
    nommer("somme");
    attendreFin();
    int[][] v = app.imageAffichee.getValeurs();
    assertEquals("somme", liste().getItem(2));
    // 100 at the star and 50 beside it match the average of the two stars aligned on a's position.
    assertEquals(100, v[3][3]);
    assertEquals(50, v[4][3]);
    assertEquals(5, v[7][0]); // b décalée de (2,-1) hors de l'image
  }

  @Test public void autreOperationAbandonneLAddition() throws Throwable {
    commencerAddition();
    // Picking division abandons the addition half-way. The later drag on b's star therefore adds
    // no image, and the list keeps three.
    tracer(3, 3, 5, 3); attendreFin();
    choisir(0, rb("division"));
    selectionner(0);
    selectionner(1);
    nommer("quotient");
    attendreFin();
    tracer(5, 2, 7, 2); attendreFin();
    assertArrayEquals(new String[] {"a.fits", "b.fits", "quotient"}, liste().getItems());
  }

  @Test public void additionSansRecentrage() throws Throwable {
    demarrer(a(), b());
    choisir(0, rb("addition_sans_recentrage"));
    selectionner(0, 1);
    nommer("moyenne");
    attendreFin();
    assertEquals("moyenne", app.imageAffichee.getNom());
    // At (1,0), a holds 11 and b holds (1+0)%3*20 = 20.
    assertEquals(15, app.imageAffichee.getValeurs()[1][0]); // (11+20)/2
  }

  @Test public void soustractionBorneeAZero() throws Throwable {
    demarrer(a(), b());
    choisir(0, rb("soustraction"));
    // Subtraction asks for its two images in two separate dialogs, first a and then b.
    selectionner(0);
    selectionner(1);
    nommer("diff");
    attendreFin();
    int[][] v = app.imageAffichee.getValeurs();
    assertEquals(0, v[1][0]);  // 11 - 20
    assertEquals(14, v[5][3]); // 54 - 40
  }

  @Test public void divisionParLaMoyenneEtParZero() throws Throwable {
    // b's mean is (2+6+0+8)/4 = 4. Each result is 10*4 divided by b: 20, 6.67 shown as 7, 5, and 0
    // where b is 0.
    demarrer(fits("a.fits", 16, grille(2, 2, (i, j) -> 10)), fits("b.fits", 16, new int[][] {{2, 6}, {0, 8}}));
    choisir(0, rb("division"));
    selectionner(0);
    selectionner(1);
    nommer("plat");
    attendreFin();
    assertArrayEquals(new int[][] {{20, 7}, {0, 5}}, app.imageAffichee.getValeurs());
  }

  @Test public void coupeEtGraphe() throws Throwable {
    demarrer(a());
    choisir(0, rb("coupe")); attendreFin();
    // Samples fall at (0,0), (1,1), (2,1) and (3,2), which is where the distances √2, √5 and √13
    // come from. Their values 1, 12, 22 and 33 have a mean of 17.
    tracer(0, 0, 4, 2); attendreFin();
    FenetreGraphe g = fenetre(FenetreGraphe.class);
    assertArrayEquals(new double[] {0, Math.sqrt(2), Math.sqrt(5), Math.sqrt(13)}, g.vx, 1e-9);
    assertArrayEquals(new double[] {1, 12, 22, 33}, g.vy, 0);
    assertTrue(g.labinfo.getText().startsWith(rb("moyenne") + " 17 "));
    // Moving over the plot fills the coordinate label with x and y.
    souris(g.plot, MouseEvent.MOUSE_MOVED, 100, 100); attendreFin();
    assertTrue(g.labcoord.getText().matches("x=\\S+  y=\\S+"));
    // The first button closes the graph window.
    appuyer(composant(g, Button.class, 0)); attendreFin();
    assertFalse(g.isDisplayable());
    choisir(0, rb("coupe")); attendreFin();
    // Only x = 2, 3 and 4 on row 1 are sampled.
    tracer(2, 1, 9, 1); attendreFin(); // au-delà du bord : bornée à l'image
    assertArrayEquals(new double[] {22, 32, 42}, fenetre(FenetreGraphe.class).vy, 0);
  }

  @Test public void filtreAvecCaseFausse() throws Throwable {
    // 3x3 zeros with 16 at the centre.
    demarrer(fits("a.fits", 16, grille(3, 3, (i, j) -> (i == 1 && j == 1) ? 16 : 0)));
    choisir(0, rb("filtre"));
    FiltreDlg f = fenetre(FiltreDlg.class);
    TextField c = composant(f, TextField.class, 0);
    c.setText("a");
    valider(f);
    // A bad entry keeps the dialog open with the field's text selected, which is what this waits
    // for.
    attendreQue(() -> "a".equals(c.getSelectedText()));
    assertTrue(f.isShowing());
    c.setText("1");
    valider(f);
    nommer("lisse");
    attendreFin();
    int[][] v = app.imageAffichee.getValeurs();
    assertEquals(4, v[1][1]); // 16*4/16
    assertEquals(2, v[0][0]); // bord : 16*1/9
    assertEquals(3, v[1][0]); // bord : 16*2/12
  }

  @Test public void suppressionAvecDecalage() throws Throwable {
    int[][] v = grille(2, 2, (i, j) -> 1);
    // Four 2x2 images named without extension.
    demarrer(fits("a", 16, v), fits("b", 16, v), fits("c", 16, v), fits("d", 16, v));
    choisir(0, rb("supprimer"));
    // Removing rows 0 and 2 leaves b and d, and b is then displayed.
    selectionner(0, 2);
    attendreFin();
    assertArrayEquals(new String[] {"b", "d"}, liste().getItems());
    assertEquals("b", app.imageAffichee.getNom());
    choisir(0, rb("supprimer"));
    selectionner(0, 1);
    attendreFin();
    assertEquals(0, liste().getItemCount());
  }

  @Test public void deplacerEtAgrandirLeCercle() throws Throwable {
    commencerAddition();
    // Drags without releasing, so the circle stays editable. The right arrow moves both points by
    // one in x, and VK_ADD moves only p2 by (1,1).
    glisser(3, 3, 5, 4);
    touche(KeyEvent.VK_RIGHT);
    assertEquals(new Point(4, 3), canvas().p1);
    assertEquals(new Point(6, 4), canvas().p2);
    touche(KeyEvent.VK_ADD);
    assertEquals(new Point(7, 5), canvas().p2);
  }

  void touche(int code) throws Throwable {
    lancer(canvas(), new KeyEvent(canvas(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    attendreFin();
  }

  @Test public void fermerUnDialogueAnnule() throws Throwable {
    demarrer(a(), b());
    choisir(0, rb("addition_sans_recentrage"));
    // Closing the selection, name or filter dialog cancels its task. Afterwards the list still has
    // two images and a.fits is still displayed.
    fermerFenetre(fenetre(SelectionDlg.class));
    attendreFin();
    choisir(0, rb("soustraction"));
    selectionner(0);
    selectionner(1);
    fermerFenetre(fenetre(Question.class));
    attendreFin();
    choisir(0, rb("filtre"));
    fermerFenetre(fenetre(FiltreDlg.class));
    attendreFin();
    assertEquals(2, liste().getItemCount());
    assertEquals("a.fits", app.imageAffichee.getNom());
  }

}
