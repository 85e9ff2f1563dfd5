package org.geometerplus.fbreader.fbreader;

/**
 * Stand-in for the FBReader library's reader model, which actions are given together with the
 * reader screen. The reader stand-in keeps its book text in the screen, so this holds nothing.
 */
public class FBReaderApp {
}
