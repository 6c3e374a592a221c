package traitement;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

public class Traitement extends Applet implements ActionListener, ItemListener {
    
    /**
     * Loaded once per class. A missing key makes getString throw MissingResourceException.
     */
    public static ResourceBundle rb = ResourceBundle.getBundle("traitement.LocalStrings");
    
    private List imgList;
    private Vector listeImages;
    ImageIntf imageAffichee;
    private TextField tfSeuilBas, tfSeuilHaut;
    private Choice opChoice, palChoice;
    private ImageCanvas canvas;
    Label coordLabel;
    private Label infoLabel;
    private String opCourante = null;
    /**
     * This is -1 whenever no addition is in progress, otherwise the position within indices.
     */
    private int numImageCourante = -1;
    /**
     * Shared by all operations and overwritten by each selection dialog. supprimer modifies it in
     * place.
     */
    private int[] indices;
    /**
     * Holds the result of the operation in progress. It is set back to null once the result is
     * stored or discarded.
     */
    private int[][] valeursCalcul;
    private Point ptRef;
    private Button bchanger, bauto;
    private int[][] palette = null;
    
    /**
     * Initialisation de l'applet. Charge les paramètres et construit l'interface (pour la version navigateur).
     */
    public void init() {
        // The grayscale palette is built before any image is created, so getPalette is not null
        // once init has started.
        creerPalette(rb.getString("niveaux_de_gris"));
        
        int numImage = 0;
        listeImages = new Vector();
        // on charge les paramètres (pour la version navigateur)
        while (getParameter("image" + (numImage + 1)) != null) {
            numImage++;
            try {
                listeImages.addElement(new ImageFITS(new URL(getDocumentBase(), 
                                                             getParameter("image" + numImage)), this));
            }
            catch(MalformedURLException e) {
                System.err.println(e.getClass().getName() + ": " + e.getMessage());
                // A malformed URL ends the loading. That parameter and every later one are
                // ignored, and numImage stays at the count actually added.
                numImage--;
                break;
            }
        }
        
        setLayout(new BorderLayout());
        imgList = new List();
        for (int indexImage = 0; indexImage < listeImages.size(); indexImage++) {
            imgList.add(((ImageIntf) listeImages.elementAt(indexImage)).getNom()); //liste le nom de chaque image
        }
        imgList.addItemListener(this);
        add(imgList, BorderLayout.WEST);  //affiche cette list à gauche dans l'interface
        Container panneauCentre = new Panel(new BorderLayout());
        // This needs at least one image parameter. With none, elementAt(0) throws here, before the
        // check on the list size further down.
        canvas = new ImageCanvas(((ImageIntf) listeImages.elementAt(0)).getImage(), this);
        panneauCentre.add(canvas, BorderLayout.CENTER);
        // seuils
        Container panneauSeuils = new Panel();
        panneauSeuils.add(new Label(rb.getString("seuil_bas")));
        tfSeuilBas = new TextField(6);
        tfSeuilBas.addActionListener(this);
        panneauSeuils.add(tfSeuilBas);
        panneauSeuils.add(new Label(rb.getString("seuil_haut")));
        tfSeuilHaut = new TextField(6);
        tfSeuilHaut.addActionListener(this);
        panneauSeuils.add(tfSeuilHaut);
        bchanger = new Button(rb.getString("changer"));
        bchanger.setActionCommand("seuils");
        bchanger.addActionListener(this);
        panneauSeuils.add(bchanger);
        bauto = new Button(rb.getString("auto"));
        bauto.setActionCommand("auto");
        bauto.addActionListener(this);
        panneauSeuils.add(bauto);
        panneauCentre.add(panneauSeuils, BorderLayout.SOUTH);
        add(panneauCentre, BorderLayout.CENTER);
        // opérations et palette
        Container panneauBas = new Panel(new GridLayout(2, 1));
        Container panneauOperations = new Panel();
        // The 30 spaces give the label its initial width, because AWT sizes a Label from its
        // starting text.
        coordLabel = new Label("                              ");
        panneauOperations.add(coordLabel);
        opChoice = new Choice();
        opChoice.add(rb.getString("opération"));
        opChoice.add(rb.getString("addition_avec_recentrage"));
        opChoice.add(rb.getString("addition_sans_recentrage"));
        opChoice.add(rb.getString("soustraction"));
        opChoice.add(rb.getString("division"));
        opChoice.add(rb.getString("coupe"));
        opChoice.add(rb.getString("filtre"));
        opChoice.add(rb.getString("supprimer"));
        opChoice.addItemListener(this);
        panneauOperations.add(opChoice); //affiche la liste de ces operations dans un choice d'opérations
        panneauOperations.add(new Label(rb.getString("palette")));
        palChoice = new Choice();
        palChoice.add(rb.getString("niveaux_de_gris"));
        palChoice.add(rb.getString("arc-en-ciel"));
        palChoice.add(rb.getString("rouges"));
        palChoice.add(rb.getString("verts"));
        palChoice.add(rb.getString("bleus"));
        palChoice.addItemListener(this);
        panneauOperations.add(palChoice); //affiche la liste de ces palettes dans un choice de palette
        panneauBas.add(panneauOperations);
        infoLabel = new Label("");
        infoLabel.setForeground(Color.red);
        panneauBas.add(infoLabel);  //afiche le texte avec une couleur rouge dans un label
        add(panneauBas, BorderLayout.SOUTH);
        // traitement des coordonnées
        canvas.addMouseMotionListener(new MouseMotionAdapter() {  //active un écouteur du souris dans le canvas pour suivre les mouvements de la souris
                
            // Détection des mouvements de la souris
            public void mouseMoved(MouseEvent event) {
                majCoord(event);
            }	

            // Détection des déplacements en maintenant un bouton pressé
            public void mouseDragged(MouseEvent event) {
                majCoord(event);
            }

            // Mise à jour du label "coordLabel" correspondant aux coordonnées et valeurs
            public void majCoord(MouseEvent event) {
                
                int[][] valeurs = imageAffichee.getValeurs();
                // nombre de lignes et de colonnes de l'image
                int nbLignes = valeurs.length;
                int nbColonnes = valeurs[0].length;
                // les coordonées du curseur, calculées par rapport au coin supérieur gauche de l'image
                int x = event.getX();
                int y = event.getY();
                // si le curseur est sur l'image, mise à jour du label
                if (x >= 0 && x < nbLignes && y >= 0 && y < nbColonnes) {
                    // Coordinates are shown 1-based. x indexes the first dimension of valeurs (the
                    // lines) and y the second.
                    String texteCoord = "(" + (x + 1) + "," + (y + 1) + ") : " + valeurs[x][y];
                    // The bound is recomputed as the text grows by two characters per pass. A
                    // 14-character text ends at 26 characters.
                    if (texteCoord.length() < 30) {
                        // ajout de caractères blancs pour conserver une taille de texte constant
                        for (int compteur = 0; compteur < (30 - texteCoord.length()); compteur++) {
                            texteCoord = texteCoord + "  ";
                        }
                    }
                    coordLabel.setText(texteCoord);
                
                }
            }
        });
        // affichage de la première image de la liste
        if (listeImages.size() > 0) {
            imgList.select(0);
            ouvrir((ImageIntf) listeImages.elementAt(0));
        }
    }

    /**
     * Affiche l'image spécifiée dans le canvas et met à jour les seuils
     * affichés dans les zones de texte.
     */
    protected void ouvrir(ImageIntf imageAffichee) {
        // image à afficher
        this.imageAffichee = imageAffichee;
        // image transformée avec la palette
        Image image = this.imageAffichee.getImage();
        // changement dans le canvas
        canvas.changerImage(image);
        // changement des seuils
        tfSeuilBas.setText("" + this.imageAffichee.getSeuilInf());  
        tfSeuilHaut.setText("" + this.imageAffichee.getSeuilSup());

    }
    
    /**
     * Ecouteur des zones de texte des seuils et des boutons.
     */
    
    public void actionPerformed(ActionEvent event) {
        String actionCommand = event.getActionCommand();
        if ("seuils".equals(actionCommand)) {
            changerSeuils();
        }
        else if (event.getSource() == tfSeuilBas || event.getSource() == tfSeuilHaut) {
            changerSeuils();
        }
        else if ("auto".equals(actionCommand)) {
            seuilsAuto();
        }
    }

    /**
     * Ecouteur du choix de l'opération, du choix de la palette et de la liste des images.
     */
    public void itemStateChanged(ItemEvent event) {
        // A List also fires DESELECTED events, and only selections reopen an image.
        if (event.getStateChange() == ItemEvent.SELECTED && event.getSource() == imgList) {
            selection();
        }
        else if (event.getSource() == opChoice && opChoice.getSelectedIndex() != 0) {
            operation(opChoice.getSelectedItem());
            opChoice.select(0);
        }
        else if (event.getSource() == palChoice) {
            changerPalette(palChoice.getSelectedItem());
        }
    }
        
    /**
     * Lance le calcul correspondant au nom d'opération spécifié.
     */
    
    protected void operation(String nom) {  
        // L'opération qui attend encore une sélection sur l'image est abandonnée, car la
        // nouvelle réutilise indices et valeursCalcul.
        if (opCourante != null) {
            infoLabel.setText("");
            bchanger.setEnabled(true);
            opCourante = null;
            numImageCourante = -1;
            valeursCalcul = null;
            canvas.setOutil(ImageCanvas.RIEN);
        }
        // Dispatch compares against the same bundle strings that filled opChoice, so the labels
        // and the dispatch keys must stay identical.
        if (rb.getString("addition_avec_recentrage").equals(nom)) {
            additionAvecRecentrage();
        }
        else if (rb.getString("addition_sans_recentrage").equals(nom)) {
            additionSansRecentrage();
        }
        else if (rb.getString("soustraction").equals(nom)) {
            soustraction();
        }
        else if (rb.getString("division").equals(nom)) {
            division();
        }
        else if (rb.getString("coupe").equals(nom)) {
            coupe();
        }
        else if (rb.getString("filtre").equals(nom)) {
            filtre();
        }
        else if (rb.getString("supprimer").equals(nom)) {
            supprimer();
        }
    }
    
    /**
     * Appelée par le canvas lorsque l'utilisateur a sélectionné une région.
     * Il s'agit de la suite de l'opération en cours.
     */
    
    protected void suiteOperation(Point debut, Point fin) {
        // opCourante holds the literal "addition" for the addition but the localised "coupe"
        // string for the cut. These must match what additionAvecRecentrage and coupe store.
        if ("addition".equals(opCourante)) {
            suiteAddition(debut, fin);
        }
        else if (rb.getString("coupe").equals(opCourante)) {
            suiteCoupe(debut, fin);
        }
    }

    /**
     * Création d'une palette de couleurs du type spécifié.
     */
    
    protected void creerPalette(String nomPalette) {
        if (palette == null) {
            // The array is allocated once and then rewritten in place for every palette. A
            // reference obtained from getPalette therefore always reflects the latest palette. An
            // unknown name leaves the previous contents unchanged.
            palette = new int[256][3];
        }
        if (rb.getString("niveaux_de_gris").equals(nomPalette)) {
            for (int i = 0; i < 256; i++) {
                palette[i][0] = i;
                palette[i][1] = i;
                palette[i][2] = i;
            }
        }
        else if (rb.getString("arc-en-ciel").equals(nomPalette)) {
            // The rainbow palette is built in bands of 51 entries: 0-50, 51-101, 102-152, 153-203
            // and 204-254. Each band ramps one component by 2, 3 or 5 per step, so every component
            // stays within 0..255.
            for (int i = 0; i < 51; i++) {
                palette[i][0] = 0x66 - 2 * i;
                palette[i][1] = 0;
                palette[i][2] = 0xFF;
            }
            for (int i = 51; i < 0x66; i++) {
                palette[i][0] = 0;
                // Step 5 over 51 entries takes green from 0 to 250 while blue falls from 255 to 5.
                palette[i][1] = (i - 51) * 5;
                palette[i][2] = 0xFF - (i - 51) * 5;
            }
            for (int i = 0x66; i < 0x99; i++) {
                palette[i][0] = (i - 0x66) * 5;
                palette[i][1] = 0xFF;
                palette[i][2] = 0;
            }
            for (int i = 0x99; i < 0xCC; i++) {
                palette[i][0] = 0xFF;
                palette[i][1] = 0xFF - 2 * (i - 0x99);
                palette[i][2] = 0;
            }
            for (int i = 0xCC; i < 0xFF; i++) {
                palette[i][0] = 0xFF;
                // In the last band, green falls from 153 to 3.
                palette[i][1] = 0x99 - 3 * (i - 0xCC);
                palette[i][2] = 0;
            }
            // Entry 255 lies outside every band loop and is set to pure red here.
            palette[0xFF][0] = 0xFF;
            palette[0xFF][1] = 0;
            palette[0xFF][2] = 0;
        }
        else if (rb.getString("rouges").equals(nomPalette)) {
            for (int i = 0; i < 256; i++) {
                palette[i][0] = i;
                palette[i][1] = 0;
                palette[i][2] = 0;
            }
        }
        else if (rb.getString("verts").equals(nomPalette)) {
            for (int i = 0; i < 256; i++) {
                palette[i][0] = 0;
                palette[i][1] = i;
                palette[i][2] = 0;
            }
        }
        else if (rb.getString("bleus").equals(nomPalette)) {
            for (int i = 0; i < 256; i++) {
                palette[i][0] = 0;
                palette[i][1] = 0;
                palette[i][2] = i;
            }
        }
    }

    /**
     * Changer la palette courante, et redessiner l'image avec cette nouvelle
     * palette.
     */
    
    protected void changerPalette(String nomPalette) {
        creerPalette(nomPalette);
        // Every image is rebuilt because they all share the single palette array.
        for (int i = 0; i < listeImages.size(); i++) {
            ((ImageIntf) listeImages.elementAt(i)).recreer();
        }
        Image image = imageAffichee.getImage();
        canvas.changerImage(image);
    }

    /**
     * Pour faciliter l'accès à la palette par les autres classes.
     */
    
    public int[][] getPalette() {
        return palette;
    }

    /**
     * Changer les seuils de l'image courante avec ceux écrits
     * dans les zones de texte, et redessiner l'image.
     */
    
    protected void changerSeuils() {
        String texteBas = tfSeuilBas.getText();
        String texteHaut = tfSeuilHaut.getText();
        int seuilBas, seuilHaut;
        try {
            // mise en forme des valeurs contenues dans les zones de texte pour les seuils
            seuilBas = Integer.valueOf(texteBas).intValue();
            seuilHaut = Integer.valueOf(texteHaut).intValue();
        }
        catch(NumberFormatException e) {
            // envoi d'une boîte d'alerte en cas d'erreur
            alerte("Erreur de formattage: " + e.getMessage());
            return;
        }
        // changer les seuils
        imageAffichee.setSeuils(seuilBas, seuilHaut);
        // redessiner l'image avec les nouveaux seuils
        Image image = imageAffichee.getImage();
        canvas.changerImage(image);
    }

    /**
     * Calcule les seuils de manière automatique et redessine l'image.
     */
    
    protected void seuilsAuto() {
        // valeurs de pixels de l'image courante
        int[][] valeurs = imageAffichee.getValeurs();
        // nombre de lignes et de colonnes de l'image
        int nbLignes = valeurs.length;
        int nbColonnes = valeurs[0].length;
        // recherche de la valeur minimum et de la valeur maximum dans l'image
        int minimum = Integer.MAX_VALUE, maximum = 0;
        for (int ligne = 0; ligne < nbLignes; ligne++) {     
            for (int colonne = 0; colonne < nbColonnes; colonne++) {
                if (valeurs[ligne][colonne] < minimum) {
                    minimum = valeurs[ligne][colonne];
                }
                if (valeurs[ligne][colonne] > maximum) {
                    maximum = valeurs[ligne][colonne];
                }
            }
        }
        // nombre de classes de l'histogramme
        int nbClasses = 100;
        // réception du nombre de pixels dans chaque intervalle d'échantillonage des valeurs
        int[] histogramme = new int[nbClasses];
        for (int ligne = 0; ligne < nbLignes; ligne++) {
            for (int colonne = 0; colonne < nbColonnes; colonne++) {
                // répartition de chaque pixel de l'image dans l'échantillonage logarithmique de l'histogramme
                histogramme[(int) Math.round((nbClasses - 1) * 
                (Math.log(valeurs[ligne][colonne] - minimum + 1) /
                 Math.log(maximum - minimum + 1)))]++;
            }
        }
        // recherche du seuil bas en cherchant la valeur correspondant à la fréquence de 4%
        double cumul = 0.;
        int indexBas = 0;
        // Walks the classes until the running count reaches 4% of all pixels. For a 200 x 100
        // image that is 800 pixels. indexBas ends one past the class where the count was reached.
        while (cumul < (double) nbLignes * nbColonnes * 0.04) {
            cumul += histogramme[indexBas];
            indexBas++;
        }
        // Maps the class index back to a pixel value with min + exp(index / 99 * ln(max - min)).
        // Example with min 0, max 1000 and index 33: exp(0.333 * 6.908) is about 10, so the lower
        // threshold is 10.
        int seuilBas = (int) Math.round(minimum +
            Math.exp((double) indexBas / (nbClasses - 1) * Math.log(maximum - minimum)));
         // recherche du seuil haut en cherchant la valeur correspondant à la fréquence de 99%
        double cumulHaut = 0.;
        int indexHaut = 0;
        // Same walk as the lower threshold, but stops at 99% of the pixels. It starts again from
        // class 0, not from indexBas.
        while (cumulHaut < (double) nbLignes * nbColonnes * 0.99) {
            cumulHaut += histogramme[indexHaut];
            indexHaut++;
        }

        int seuilHaut = (int) Math.round(minimum +
                                         Math.exp((double) indexHaut / (nbClasses - 1) * Math.log(maximum - minimum)));
        // changement des valeurs affichées
        tfSeuilBas.setText("" + seuilBas);
        tfSeuilHaut.setText("" + seuilHaut);
        // changement des seuils dans l'image
        imageAffichee.setSeuils(seuilBas, seuilHaut);
        Image image = imageAffichee.getImage();
        canvas.changerImage(image);
    }

    /**
     * Appelée par la liste lorsqu'une image est sélectionnée.
     */
    
    protected void selection() {
        ouvrir((ImageIntf) listeImages.elementAt(imgList.getSelectedIndex()));
    }

    /**
     * Afficher un message dans une boîte de dialogue d'erreur.
     */
    
    protected void alerte(String message) {
        // création de la boîte de dialogue
        Component fenetre = new Alerte(chercherFrame(), rb.getString("Erreur"), message);
        // emplacement de la boîte de dialogue
        Point locationOnScreen = getLocationOnScreen();
        // The dialog is placed 50 pixels right of and below the applet.
        fenetre.setLocation(locationOnScreen.x + 50, locationOnScreen.y + 50);
        // rendu visible
        fenetre.setVisible(true);
    }

    /**
     * Retourne la Frame du composant auquel appartient cet applet.
     * Ceci est utile afin d'obtenir une Frame et de pouvoir utiliser des boîtes de dialogues.
     */
    
    protected Frame chercherFrame() {
        // This climbs the container chain up to the enclosing Frame. It returns null if there is
        // none, and the dialog then has no owner.
        Component composant = this;
        while (composant != null) {
            if (composant instanceof Frame) {
                return (Frame)composant;
            }
            composant = composant.getParent();
        }
        return null;
    }

    /**
     * Demande un information à l'utilisateur au moyen d'une boîte de dialogue.
     */
    
    protected String demander(String question) {
        // création de la boite de dialogue
        Question dialogue = new Question(chercherFrame(), rb.getString("Question"), question);
        // emplacement de la boîte de dialogue
        Point locationOnScreen = getLocationOnScreen();
        dialogue.setLocation(locationOnScreen.x + 50, locationOnScreen.y + 50);
        // rendu visible
        dialogue.setVisible(true);
        // Callers treat a null answer as a cancellation.
        return dialogue.getReponse();
    }

    /**
     * Sélection d'images au moyen d'une boîte de dialogue.
     * Retourne un tableau contenant les indices, dans listeImages, des images sélectionnées.
     */
    
    protected int[] selectionImages(String titre, int min, int max) {
        SelectionDlg dlg = new SelectionDlg(chercherFrame(), titre, min, max, listeImages);
        Point locationOnScreen = getLocationOnScreen();
        dlg.setLocation(locationOnScreen.x + 50, locationOnScreen.y + 50);
        dlg.setVisible(true);
        // Callers treat null as a cancellation and abort the operation.
        return dlg.getIndices();
    }

    /**
     * Addition des images sélectionnées, avec recentrage sur une étoile.
     */
    
    protected void additionAvecRecentrage() {
        // sélection des images à additionner
        indices = selectionImages(rb.getString("Sélectionnez_addition"), 2, listeImages.size());
        if (indices == null) {
            return;
        }
        infoLabel.setText(rb.getString("Sélectionnez_étoile"));
        // le canvas change d'outil
        canvas.setOutil(ImageCanvas.CERCLE);
        opCourante = "addition"; //enregistre l'operation en cours
        numImageCourante = 0; //image courante
        // The threshold button stays disabled for the whole multi-step operation. finAddition and
        // suiteCoupe re-enable it.
        bchanger.setEnabled(false);
        ouvrir((ImageIntf) listeImages.elementAt(indices[numImageCourante])); //ouvre l'image sélectionné

    }

    /**
     * Appelée par le canvas lorsque la zone autour de l'étoile est sélectionnée.
     */
    
    protected void suiteAddition(Point debut, Point fin) {

        // Récupérer les valeurs de pixels de l'image courante.

        int[][] valeurs = imageAffichee.getValeurs();
        // nombre de lignes et de colonnes de l'image
        int nbLignes = valeurs.length;
        // Every image in the addition is read with the dimensions of the image currently shown. An
        // image smaller than these throws.
        int nbColonnes = valeurs[0].length;
        // si c'est la première sur les images sélectionnées
        if (numImageCourante == 0) {
            // baricentre de l'étoile sélectionnée par l'utilisateur
            // ptRef enregistre le baricentre de la première image
            ptRef = baryDisque(debut, fin, valeurs);
            // matrice des valeurs résultat de l'addition
            valeursCalcul = new int[nbLignes][nbColonnes];
            for (int ligne = 0; ligne < nbLignes; ligne++) {
                for (int colonne = 0; colonne < nbColonnes; colonne++) {
                    // recopie les valeurs de la première image dans la matrice
                    valeursCalcul[ligne][colonne] = valeurs[ligne][colonne];
                }
            }
        }
        // si l'image est la seconde ou les suivantes, l'addition doit être faite
        else {
            // baricentre de l'étoile sélectionnée par l'utilisateur
            Point centre = baryDisque(debut, fin, valeurs);
            // addition avec l'image résultat
            for (int ligne = 0; ligne < nbLignes; ligne++) {
                for (int colonne = 0; colonne < nbColonnes; colonne++) {
                    // Each later image is shifted by (centre - ptRef) before it is added. Example:
                    // with ptRef (100,50) and centre (103,48), result[l][c] receives
                    // valeurs[l+3][c-2].
                    int ligneSource = ligne + (centre.x - ptRef.x);
                    int colonneSource = colonne + (centre.y - ptRef.y);
                    // additionner si le pixel de l'image se trouve dans les limites l'image
                    if (ligneSource >= 0 && ligneSource < nbLignes && colonneSource >= 0 && colonneSource < nbColonnes) {
                        valeursCalcul[ligne][colonne] += valeurs[ligneSource][colonneSource];
                    }
                }
            }
        }
        numImageCourante++;
        // si il reste encore des images à additionner
        if (numImageCourante < indices.length) {
            // sélection de la prochaine dans la liste
            imgList.select(indices[numImageCourante]);
            ouvrir((ImageIntf) listeImages.elementAt(indices[numImageCourante]));
            // le canvas reprend l'outil de sélection de l'étoile
            canvas.setOutil(ImageCanvas.CERCLE);
        }
        // sinon l'addition est terminée
        else {
            finAddition();
        }

    }

    /**
     * Addition des images sélectionnées, sans recentrage sur une étoile.
     */
    
    protected void additionSansRecentrage() {
        // sélection des images à additionner
        indices = selectionImages(rb.getString("Sélectionnez_addition"), 2, listeImages.size());    
        if (indices == null) {
            return;
        }

        // Récupérer les valeurs de la première image .

        int[][] valeurs = ((ImageIntf) listeImages.elementAt(indices[0])).getValeurs();
        // nombre de lignes et de colonnes de l'image
        int nbLignes = valeurs.length;
        // All images added are assumed to be at least as large as the first one.
        int nbColonnes = valeurs[0].length;
        // matrice des valeurs résultat de l'addition
        valeursCalcul = new int[nbLignes][nbColonnes];
        for (int ligne = 0; ligne < nbLignes; ligne++) {
            for (int colonne = 0; colonne < nbColonnes; colonne++) {
                // recopie les valeurs de la première image dans la matrice
                valeursCalcul[ligne][colonne] = valeurs[ligne][colonne];
            }
        }
        // addition des images suivantes
        numImageCourante = 1;
        while (numImageCourante < indices.length) {
            // les valeurs de la prochaine image
            int[][] valeursSuivantes = ((ImageIntf) listeImages.elementAt(indices[numImageCourante])).getValeurs();
            for (int ligne = 0; ligne < nbLignes; ligne++) {
                for (int colonne = 0; colonne < nbColonnes; colonne++) {
                    // addition
                    valeursCalcul[ligne][colonne] += valeursSuivantes[ligne][colonne];
                }
            }
            numImageCourante++;
        }
        finAddition();

    }

    /**
     * Calcule le baricentre des valeurs dans un carré centré sur un point, sur une image.
     */
    
    protected Point baryDisque(Point centre, Point bord, int[][] valeurs) {
        // calcul des dimensions de l'image
        int nbLignes = valeurs.length;
        int nbColonnes = valeurs[0].length;
        // détermination de la distance séparant le centre du bord (demi-côté du carré)
        int rayon = Math.max(Math.abs(bord.x - centre.x), Math.abs(bord.y - centre.y));
        // détermination de la zone de calcul, bornée aux limites de l'image
        int xMin = centre.x - rayon;
        if (xMin < 0) {
            xMin = 0;
        }
        int xMax = centre.x + rayon;
        if (xMax > nbLignes - 1) {
            xMax = nbLignes - 1;
        }
        int yMin = centre.y - rayon;
        if (yMin < 0) {
            yMin = 0;
        }
        int yMax = centre.y + rayon; 
        if (yMax > nbColonnes - 1) {
            yMax = nbColonnes - 1;
        }

        // calcul du baricentre
        double sommeX = 0., sommeY = 0., masseX = 0.;
        double masseY = 0.;
        for (int x = xMin; x <= xMax; x++)  {
            for (int y = yMin; y <= yMax; y++) {
                // si le pixel appartient au carré
                if  (Math.max(Math.abs(x - centre.x), Math.abs(y - centre.y)) <= rayon) {
                    sommeX += x * valeurs[x][y];
                    sommeY += y * valeurs[x][y];
                    masseX += valeurs[x][y];
                    masseY += valeurs[x][y];
                }
            }
        }

        // If the square sums to zero, 0/0 is NaN and Math.round returns 0, so the point returned
        // is (0,0).
        int xCentre = (int) Math.round(sommeX / masseX);
        int yCentre = (int) Math.round(sommeY / masseY);

        return(new Point(xCentre, yCentre));

    }

    /**
     * Fin de l'addition. Sauve le résultat dans l'image mémoire et l'ajoute à la liste.
     */
    
    protected void finAddition() {
        // The operation state is reset before the name dialog, so cancelling still returns the
        // interface to its default tools.
        infoLabel.setText("");
        bchanger.setEnabled(true);
        opCourante = null;
        numImageCourante = -1;
        // le canvas reprend ses outils par défaut
        canvas.setOutil(ImageCanvas.RIEN);
        // nombre de lignes et de colonnes de l'image
        int nbLignes = valeursCalcul.length;
        int nbColonnes = valeursCalcul[0].length;
        // prendre en compte le nombre d'images
        for (int ligne = 0; ligne < nbLignes; ligne++) {
            for (int colonne = 0; colonne < nbColonnes; colonne++) {
                // Integer division truncates the mean. A sum of 7 over 2 images gives 3.
                valeursCalcul[ligne][colonne] /= indices.length;
            }
        }
        // demande à l'utilisateur le nom de l'image résultat
        String nom = demander(rb.getString("Nom_nouvelle_image"));
        // A null name discards the result. Nothing is added to the list.
        if (nom == null) {
            valeursCalcul = null;
            return;
        }
        // création de l'image mémoire
        ImageMemoire memoire = new ImageMemoire(nom, valeursCalcul, this);
        // The new image takes the thresholds of the image currently displayed, which is the last
        // one opened during the addition. The subtraction does not copy any thresholds.
        memoire.setSeuils(imageAffichee.getSeuilInf(), imageAffichee.getSeuilSup());
        listeImages.addElement(memoire);
        imgList.add(memoire.getNom());
        // The new image is appended last, so it is selected at the last index.
        imgList.select(imgList.getItemCount() - 1);
        ouvrir(memoire);
        valeursCalcul = null;
    }

    /**
     * Soustraction de deux images. Sauve le résultat dans une image mémoire et
     * l'ajoute à la liste.
     */
    
    protected void soustraction() {
        // sélection de l'image à soustraire
        indices = selectionImages(rb.getString("Sélectionnez_image1_soustraction"), 1, 1);
        if (indices == null) {
            return;
        }
        // The first index is saved because the second dialog overwrites indices.
        int indexImage1 = indices[0];
        // sélection de l'image qui va être soustraite
        indices = selectionImages(rb.getString("Sélectionnez_image2"), 1, 1);
        if (indices == null) {
            return;
        }
        int indexImage2 = indices[0];

        // Récupérer les valeurs de la première image.
        int[][] valeurs = ((ImageIntf) listeImages.elementAt(indexImage1)).getValeurs();
        // nombre de lignes et de colonnes de l'image
        int nbLignes = valeurs.length;
        int nbColonnes = valeurs[0].length;
        // matrice des valeurs résultat de la soustraction
        valeursCalcul = new int[nbLignes][nbColonnes];
        for (int ligne = 0; ligne < nbLignes; ligne++) {
            for (int colonne = 0; colonne < nbColonnes; colonne++) {
                // recopie les valeurs de la première image dans la matrice
                valeursCalcul[ligne][colonne] = valeurs[ligne][colonne];
            }
        }
        // les valeurs de la seconde image
        int[][] valeurs2 = ((ImageIntf) listeImages.elementAt(indexImage2)).getValeurs();
        for (int ligne = 0; ligne < nbLignes; ligne++) {
            for (int colonne = 0; colonne < nbColonnes; colonne++) {
                // soustraction
                valeursCalcul[ligne][colonne] -= valeurs2[ligne][colonne];
                // Negative differences are clamped to 0. 40 - 55 gives 0.
                if (valeursCalcul[ligne][colonne] < 0) {
                    valeursCalcul[ligne][colonne] = 0;
                }
            }
        }
        // demande du nom de l'image résultat
        String nom = demander(rb.getString("Nom_nouvelle_image"));
        if (nom == null) {
            valeursCalcul = null;
            return;
        }
        // création de l'image mémoire
        ImageMemoire memoire = new ImageMemoire(nom, valeursCalcul, this);
        listeImages.addElement(memoire);
        imgList.add(memoire.getNom());
        imgList.select(imgList.getItemCount() - 1);
        ouvrir(memoire);
        valeursCalcul = null;
    }

    /**
     * Division de deux images.
     */
    
    protected void division() {
        // sélection de l'image à diviser
        indices = selectionImages(rb.getString("Sélectionnez_image1_division"), 1, 1);
        if (indices == null) {
            return;
        }
        int indexImage1 = indices[0];
        // sélection de l'image qui va servir de diviseur
        indices = selectionImages(rb.getString("Sélectionnez_image2"), 1, 1);
        if (indices == null) {
            return;
        }
        int indexImage2 = indices[0];
     
        // Récupérer les valeurs de l'image à diviser.

        int[][] valeurs = ((ImageIntf) listeImages.elementAt(indexImage1)).getValeurs();
        // nombre de lignes et de colonnes de l'image
        int nbLignes = valeurs.length;
        int nbColonnes = valeurs[0].length;
        // matrice des valeurs résultat de la division
        valeursCalcul = new int[nbLignes][nbColonnes];
        for (int ligne = 0; ligne < nbLignes; ligne++) {
            for (int colonne = 0; colonne < nbColonnes; colonne++) {
                // recopie les valeurs de la première image dans la matrice
                valeursCalcul[ligne][colonne] = valeurs[ligne][colonne];
            }
        }
        // obtenir les valeurs de l'image-diviseur
        int[][] valeurs2 = ((ImageIntf) listeImages.elementAt(indexImage2)).getValeurs();
        // calcul de la moyenne de l'image-diviseur
        double somme = 0;
        for (int ligne = 0; ligne < nbLignes; ligne++) {
            for (int colonne = 0; colonne < nbColonnes; colonne++) {
                somme += valeurs2[ligne][colonne];
            }
        }
        // The divisor is first scaled by its own mean, so a divisor pixel equal to the mean leaves
        // the value unchanged. Example with mean 200: value 50 over divisor pixel 100 becomes 50 /
        // 0.5 = 100.
        double moyenne = somme/((double) nbLignes*nbColonnes);
        for (int ligne = 0; ligne < nbLignes; ligne++) {
            for (int colonne = 0; colonne < nbColonnes; colonne++) {
                // Where the divisor pixel is 0, the result is set to 0 instead of dividing.
                if (valeurs2[ligne][colonne] != 0) {
                    valeursCalcul[ligne][colonne] = (int) Math.round(valeursCalcul[ligne][colonne]/(valeurs2[ligne][colonne]/moyenne));    
                }
                else {
                    valeursCalcul[ligne][colonne] = 0;
                }
                
            }
        }
        // demande du nom de l'image résultat
        String nom = demander(rb.getString("Nom_nouvelle_image"));
        if (nom == null) {
            valeursCalcul = null;
            return;
        }
        // création de l'image mémoire
        ImageMemoire memoire = new ImageMemoire(nom, valeursCalcul, this);
        memoire.setSeuils(imageAffichee.getSeuilInf(), imageAffichee.getSeuilSup());
        listeImages.addElement(memoire);
        imgList.add(memoire.getNom());
        imgList.select(imgList.getItemCount() - 1);
        ouvrir(memoire);
        valeursCalcul = null;
    }

    /**
     * Afficher un graphique repésentant la courbe des valeurs situées sur la
     * ligne entre deux points affichés sur l'image à l'écran.
     */
    
    protected void coupe() {
        infoLabel.setText(rb.getString("Sélectionnez_coupe"));
        canvas.setOutil(ImageCanvas.LIGNE);
        // The localised string stored here is what suiteOperation compares with to route the
        // canvas selection to suiteCoupe.
        opCourante = rb.getString("coupe");
        bchanger.setEnabled(false);
    }

    /**
     * Appelée par le canvas lorsque le segment de la coupe est sélectionné.
     */
    
    protected void suiteCoupe(Point debut, Point fin) {
        // The state is reset first so the canvas returns to RIEN before the graph window opens.
        infoLabel.setText("");
        bchanger.setEnabled(true);
        opCourante = null;
        canvas.setOutil(ImageCanvas.RIEN);
        // les valeurs de pixels de l'image
        int[][] valeurs = imageAffichee.getValeurs();
        // nombre de lignes et de colonnes de l'image
        int nbLignes = valeurs.length;
        int nbColonnes = valeurs[0].length;
        // détermination des coordonnées pour chaque point de la coupe, bornées aux limites de l'image
        int xDebut = Math.min(Math.max(debut.x, 0), nbLignes - 1);
        int xFin = Math.min(Math.max(fin.x, 0), nbLignes - 1);
        int yDebut = Math.min(Math.max(debut.y, 0), nbColonnes - 1);
        int yFin = Math.min(Math.max(fin.y, 0), nbColonnes - 1);
        int deltaX = Math.abs(xFin - xDebut);
        int deltaY = Math.abs(yFin - yDebut);
        double[] distances;
        double[] valeursCoupe;
        // Sampling steps one unit along the longer axis and excludes the end point. Example: from
        // (0,0) to (4,2) the samples are (0,0), (1,1), (2,1), (3,2), because Math.round(0.5) is 1.
        // Their distances are 0, 1.414, 2.236 and 3.606. If the two points coincide, both arrays
        // are empty.
        if (deltaX > deltaY) {
            distances = new double[deltaX];
            valeursCoupe = new double[deltaX];
            int pas;
            if (xFin > xDebut) {
                pas = 1;
            }
            else {
                pas = -1;
            }
            for (int k = 0; k < deltaX; k++) {
                int xi = xDebut + pas * k;
                int yi = yDebut + (int) Math.round((yFin - yDebut) * ((double) k / deltaX));
                distances[k] = Math.sqrt((xi - xDebut) * (xi - xDebut) + (yi - yDebut) * (yi - yDebut));
                // xi indexes the lines and yi the columns, as in the mouse coordinates.
                valeursCoupe[k] = valeurs[xi][yi];
            }
        }
        else {
            distances = new double[deltaY];
            valeursCoupe = new double[deltaY];
            int pas;
            if (yFin > yDebut) {
                pas = 1;
            }
            else {
                pas = -1;
            }
            for (int k = 0; k < deltaY; k++) {
                int xi = xDebut + (int) Math.round((xFin - xDebut) * ((double) k / deltaY));
                int yi = yDebut + pas * k;
                distances[k] = Math.sqrt((xi - xDebut) * (xi - xDebut) + (yi - yDebut) * (yi - yDebut));
                valeursCoupe[k] = valeurs[xi][yi];
            }
        }
        // création et affichage d'un graphique de la coupe
        new FenetreGraphe(distances, valeursCoupe, "x", "y").show();
    }  
 
    /**
     * Filtrer l'image (convertissant cette image en une image de sortie correspondante,
     * laquelle est ensuite ajoutée à la liste des images).
     */
    
    protected void filtre() {
        // boite de dialogue choisir le filtre
        FiltreDlg dlg = new FiltreDlg(chercherFrame());
        Point locationOnScreen = getLocationOnScreen();
        dlg.setLocation(locationOnScreen.x + 50, locationOnScreen.y + 50);
        dlg.setVisible(true);
        // A null kernel means the dialog was cancelled.
        int[][] filtre = dlg.getFiltre();
        if (filtre == null) {
            return;
        }
     
        // les valeurs de pixels de l'image
        int[][] valeurs = imageAffichee.getValeurs();
        // nombre de lignes et de colonnes de l'image
        int nbLignes = valeurs.length;
        int nbColonnes = valeurs[0].length;
        // matrice des valeurs résultat du filtrage
        valeursCalcul = new int[nbLignes][nbColonnes];
        // taille du filtre (carré)
        int taille = filtre.length;

        double somme;
        double sommePonderee;
        for (int ligne = 0; ligne < nbLignes; ligne++) {
            for (int colonne = 0; colonne < nbColonnes; colonne++) {
                sommePonderee = 0;
                somme = 0;
                // pour chaque cellule dans le filtrage
                for (int ligneFiltre = 0; ligneFiltre < taille; ligneFiltre++) {
                    for (int colonneFiltre = 0; colonneFiltre < taille; colonneFiltre++) {
                        // sélection d'un pixel de l'image correspondant à la cellule de filtrage
                        int ligneVoisine = ligne + ligneFiltre - taille/2;
                        int colonneVoisine = colonne + colonneFiltre - taille/2;
                        // vérifier si le pixel sélectionné se trouve dans l'image
                        if ((ligneVoisine >= 0) && (ligneVoisine < nbLignes) && 
                            (colonneVoisine >= 0) && (colonneVoisine < nbColonnes)) {
                            somme += filtre[ligneFiltre][colonneFiltre];
                            sommePonderee += valeurs[ligneVoisine][colonneVoisine] * filtre[ligneFiltre][colonneFiltre]; 
                        }
                    }
                }
                // détermination de la valeur de la nouvelle image
                valeursCalcul[ligne][colonne] = (int) Math.round(sommePonderee/somme);
            }
        }
        // demande du nom de l'image résultat
        String nom = demander(rb.getString("Nom_nouvelle_image"));
        if (nom == null) {
            valeursCalcul = null;
            return;
            }
        // création de l'image mémoire
        ImageMemoire memoire = new ImageMemoire(nom, valeursCalcul, this);
        memoire.setSeuils(imageAffichee.getSeuilInf(), imageAffichee.getSeuilSup());
        listeImages.addElement(memoire);
        imgList.add(memoire.getNom());
        imgList.select(imgList.getItemCount() - 1);
        ouvrir(memoire);
        valeursCalcul = null;
    }

    /**
     * Supprimer les images sélectionnées de la liste <code>imgList</code> et de
     * l'objet <code>listeImages</code>, et affiche la première image si l'image
     * courante a été supprimée.
     */
    
    protected void supprimer() {
        // sélection des images à supprimer
        indices = selectionImages(rb.getString("Sélectionnez_images_supprimer"), 1, listeImages.size());
        if (indices == null) {
            return;
        }
        // vérifier si l'une des images à supprimer est l'image courante
        boolean affichageSupprime = false;
        for (int indexSel = 0; indexSel < indices.length; indexSel++) {
            // This compares references. Only the exact object being displayed counts as the
            // current image.
            if (listeImages.elementAt(indices[indexSel]) == imageAffichee) {
                affichageSupprime = true;
            }
        }
        // Indices are removed in the order they were returned. Every later index above the removed
        // one drops by one to follow the shift. Example: {2,5} removes element 2, then the former
        // element 5, now at index 4.
        for (int indexSel = 0; indexSel < indices.length; indexSel++) {
            // suppression de la ligne dans l'interface et de l'image dans l'objet
            // les indices doivent être décalés à cause de cette suppression
            imgList.remove(indices[indexSel]);
            listeImages.removeElementAt(indices[indexSel]);
            // décalage de l'indice
            for(int indexSuivant = indexSel + 1; indexSuivant < indices.length; indexSuivant++) {
                if (indices[indexSuivant] > indices[indexSel]) {
                    indices[indexSuivant]--;
                }
            }
        }
        // l'image courante a été supprimé, et l'affichage doit être changé s'il en reste une
        if (affichageSupprime && listeImages.size() > 0) {
            // sélection de la première ligne
            imgList.select(0);
            ouvrir((ImageIntf) listeImages.elementAt(0));
        }
    }

}
