package com.velmeren.spiraapps.languagehandlers;

/**
 * Arabic shaping with the letters Persian and Urdu add to the Arabic alphabet.
 */
public class ArabicFarsiUrduGlyphUtils extends ArabicHandler {

    public ArabicFarsiUrduGlyphUtils() {
        // letter, isolated, final, initial, medial
        addGlyph("\u067E", "\uFB56", "\uFB57", "\uFB58", "\uFB59"); // peh
        addGlyph("\u0679", "\uFB66", "\uFB67", "\uFB68", "\uFB69"); // tteh
        addGlyph("\u0686", "\uFB7A", "\uFB7B", "\uFB7C", "\uFB7D"); // tcheh
        // Letters with null initial and medial forms join only to the letter before them, never to
        // the next.
        addGlyph("\u0688", "\uFB88", "\uFB89", null, null);      // ddal
        addGlyph("\u0691", "\uFB8C", "\uFB8D", null, null);      // rreh
        addGlyph("\u0698", "\uFB8A", "\uFB8B", null, null);      // jeh
        addGlyph("\u06A9", "\uFB8E", "\uFB8F", "\uFB90", "\uFB91"); // keheh
        addGlyph("\u06AF", "\uFB92", "\uFB93", "\uFB94", "\uFB95"); // gaf
        addGlyph("\u06BA", "\uFB9E", "\uFB9F", null, null);      // noon ghunna
        addGlyph("\u06BE", "\uFBAA", "\uFBAB", "\uFBAC", "\uFBAD"); // heh doachashmee
        addGlyph("\u06C0", "\uFBA4", "\uFBA5", null, null);      // heh with yeh above
        addGlyph("\u06C1", "\uFBA6", "\uFBA7", "\uFBA8", "\uFBA9"); // heh goal
        addGlyph("\u06CC", "\uFBFC", "\uFBFD", "\uFBFE", "\uFBFF"); // farsi yeh
        addGlyph("\u06D2", "\uFBAE", "\uFBAF", null, null);      // yeh barree
        addGlyph("\u06D3", "\uFBB0", "\uFBB1", null, null);      // yeh barree with hamza above
    }
}
