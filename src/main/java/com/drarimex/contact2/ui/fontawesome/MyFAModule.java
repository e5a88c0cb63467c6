/*
 * Registers the bundled solid font file and the MyFAIcons values with Iconify as an icon font.
 */
package com.drarimex.contact2.ui.fontawesome;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class MyFAModule implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "fonts/fa_solid_900.ttf";
    }

    @Override
    public Icon[] characters() {
        return MyFAIcons.values();
    }
}
