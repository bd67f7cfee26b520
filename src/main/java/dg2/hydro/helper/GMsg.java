package dg2.hydro.helper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Label;

/**
 * Barre de statut du graphe interactif
 * (package local)
 */

class GMsg extends Label {

    // hauteur de la barre : les 16 pixels que GKitIO ajoute à la hauteur de GKit
    @Override
    public Dimension preferredSize() { return new Dimension(super.preferredSize().width, 16); }

    // affiche le texte dans la couleur donnée
    public void setText(String text, Color c) {
        setForeground(c);
        setText(text);
    }
}
