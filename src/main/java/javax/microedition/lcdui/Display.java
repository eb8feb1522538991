package javax.microedition.lcdui;

/**
 * The display of the J2ME-style layer. The game only passes it around (LoongActivity.display,
 * Utilities.setDisplay); drawing goes through the World view, so it has no members.
 */
public class Display {
}
