/*
 * Maps icon names to single characters of the icon font for Iconify. Each constant stores its
 * char, key() derives the markup key from the constant's name, and character() hands back the
 * stored char when Iconify draws the icon.
 */
package com.drarimex.contact2.ui.fontawesome;

import com.joanzapata.iconify.Icon;

/** Glyphs of the app's font (Font Awesome 4.7), used as "{fa-name}" markup; fa_x_y has the key "fa-x-y". */
public enum MyFAIcons implements Icon {
    /**
     * Several constants share a character, such as fa_phone and fa_phone_alt, fa_wrench and
     * fa_tools, or fa_trash and fa_trash_alt, so either key draws the same glyph and markup may
     * use either name.
     */
    fa_phone('\uf095'),
    fa_phone_alt('\uf095'),
    fa_mobile_alt('\uf10b'),
    fa_headset('\uf025'),
    fa_comment('\uf075'),
    fa_comments('\uf086'),
    fa_comment_dots('\uf27a'),
    fa_comment_alt('\uf27a'),
    fa_envelope('\uf0e0'),
    fa_envelope_open('\uf2b6'),
    fa_paper_plane('\uf1d8'),
    fa_at('\uf1fa'),
    fa_calendar('\uf133'),
    fa_calendar_alt('\uf073'),
    fa_calendar_check('\uf274'),
    fa_calendar_times('\uf273'),
    fa_clock('\uf017'),
    fa_history('\uf1da'),
    fa_info('\uf129'),
    fa_info_circle('\uf05a'),
    fa_question_circle('\uf059'),
    fa_exclamation_circle('\uf06a'),
    fa_exclamation_triangle('\uf071'),
    fa_globe('\uf0ac'),
    fa_language('\uf1ab'),
    fa_map_marker('\uf041'),
    fa_map_marker_alt('\uf041'),
    fa_bell('\uf0f3'),
    fa_user('\uf007'),
    fa_users('\uf0c0'),
    fa_user_circle('\uf2bd'),
    fa_id_card('\uf2c2'),
    fa_building('\uf1ad'),
    fa_cog('\uf013'),
    fa_cogs('\uf085'),
    fa_moon('\uf186'),
    fa_adjust('\uf042'),
    fa_sign_out('\uf08b'),
    fa_sign_out_alt('\uf08b'),
    fa_power_off('\uf011'),
    fa_lock('\uf023'),
    fa_key('\uf084'),
    fa_arrow_left('\uf060'),
    fa_arrow_right('\uf061'),
    fa_chevron_left('\uf053'),
    fa_chevron_right('\uf054'),
    fa_check('\uf00c'),
    fa_check_circle('\uf058'),
    fa_times('\uf00d'),
    fa_times_circle('\uf057'),
    fa_minus_circle('\uf056'),
    fa_plus('\uf067'),
    fa_edit('\uf044'),
    fa_sync('\uf021'),
    fa_trash('\uf1f8'),
    fa_trash_alt('\uf1f8'),
    fa_paperclip('\uf0c6'),
    fa_camera('\uf030'),
    fa_image('\uf03e'),
    fa_video('\uf03d'),
    fa_laptop('\uf109'),
    fa_desktop('\uf108'),
    fa_print('\uf02f'),
    fa_wifi('\uf1eb'),
    fa_home('\uf015'),
    fa_star('\uf005'),
    fa_heart('\uf004'),
    fa_thumbs_up('\uf164'),
    fa_lightbulb('\uf0eb'),
    fa_file('\uf15b'),
    fa_file_alt('\uf15c'),
    fa_file_pdf('\uf1c1'),
    fa_file_export('\uf045'),
    fa_download('\uf019'),
    fa_share('\uf064'),
    fa_external_link('\uf08e'),
    fa_external_link_alt('\uf08e'),
    fa_search('\uf002'),
    fa_bars('\uf0c9'),
    fa_list('\uf03a'),
    fa_newspaper('\uf1ea'),
    fa_book('\uf02d'),
    fa_life_ring('\uf1cd'),
    fa_wrench('\uf0ad'),
    fa_tools('\uf0ad'),
    fa_ticket_alt('\uf145'),
    fa_robot('\uf17b'),
    fa_stethoscope('\uf0f1');

    /**
     * One UTF-16 char per icon, so every code point here must lie in the Basic Multilingual Plane.
     */
    private final char character;

    MyFAIcons(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        // Derived from the name on each call, so renaming a constant changes its markup key;
        // fa_calendar_check answers to "fa-calendar-check".
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }
}
