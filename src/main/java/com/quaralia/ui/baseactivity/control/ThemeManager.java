/*
 * Keeps a list of themes and the index of the current one, and stores the chosen theme id under
 * one config key. setThemes selects the theme whose id matches the stored id and saves it back;
 * getCurrentTheme installs a single built-in theme when no list has been set.
 */
package com.quaralia.ui.baseactivity.control;

import android.text.TextUtils;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {

    private int themeIndex = 0;
    private String themeId;

    private List<ThemeBean> themes;

    private static ThemeManager instance;

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    private List<ThemeBean> createDefaultThemes() {
        List<ThemeBean> themes = new ArrayList<>();
        ThemeBean theme = new ThemeBean();
        theme.themeId = "theme_default_blue";
        theme.topbarBackground = R.color.white;
        theme.topbarBackImage = R.mipmap.img_back_nav_btn;
        theme.topbarButtonTextColor = R.color.nbbar_bg_blue;
        theme.topbarTitleTextColor = R.color.black;
        themes.add(theme);
        return themes;
    }

    public void setThemes(List<ThemeBean> themes) {
        if (themes != null && themes.size() > 0) {
            this.themes = themes;
            for (int i = 0; i < this.themes.size(); i++) {
                // When several themes share the stored id the last one wins; with no match,
                // themeIndex keeps its previous value, which is 0 at first.
                if (TextUtils.equals(this.themes.get(i).themeId, loadThemeId())) {
                    themeIndex = i;
                }
            }
            saveThemeId(this.themes.get(themeIndex).themeId);
        }
    }

    public void saveThemeId(String themeId) {
        ConfigStore.setConfigValue(getThemeIdKey(), themeId);
        this.themeId = themeId;
    }

    public String loadThemeId() {
        // The id is cached after the first load, so later changes to the store made elsewhere are
        // not seen.
        themeId = TextUtils.isEmpty(themeId) ? ConfigStore.getConfigValue(getThemeIdKey()) : themeId;
        return themeId;
    }

    public ThemeBean getCurrentTheme() {
        if (themes == null) {
            // Falls back to the single default theme, and index 0 selects it.
            setThemes(createDefaultThemes());
        }
        return themes.get(themeIndex);
    }

    public String getThemeIdKey() {
        return "SET_ThemeId";
    }
}
