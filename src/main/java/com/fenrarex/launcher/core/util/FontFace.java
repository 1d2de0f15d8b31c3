/*
 * Lists three font styles, each tied to an index; fromIndex maps an index back to its constant and
 * getAssetName gives the file base name FontLoader loads. Both switches return null for any index
 * outside 0 to 2.
 */
package com.fenrarex.launcher.core.util;

public enum FontFace
{
    /**
     * The index given here is what fromIndex and getAssetName switch on, so all three must stay in
     * step.
     */
    AVENIR_NEXT_ULTRALIGHT(0),
    AVENIR_NEXT_REGULAR(1),
    AVENIR_NEXT_MEDIUM(2);

    private int styleIndex;

    private FontFace(int index)
    {
        styleIndex = index;
    }

    public static FontFace fromIndex(int index)
    {
        FontFace fontFace = null;
        switch (index)
        {
            case 0:
                fontFace = AVENIR_NEXT_ULTRALIGHT;
                break;

            case 1:
                fontFace = AVENIR_NEXT_REGULAR;
                break;

            case 2:
                fontFace = AVENIR_NEXT_MEDIUM;
                break;

            default:
                break;
        }
        return fontFace;
    }

    String getAssetName()
    {
        String name = null;
        switch (styleIndex)
        {
            case 0:
                name = "AvenirNext-UltraLight";
                break;

            case 1:
                name = "AvenirNext-Regular";
                break;

            case 2:
                name = "AvenirNext-Medium";
                break;

            default:
                break;
        }
        return name;
    }
}
