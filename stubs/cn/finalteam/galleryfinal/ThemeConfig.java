// Stand-in for GalleryFinal's look (cn.finalteam.galleryfinal.ThemeConfig); the stand-in shows
// no screens, so the default theme has nothing to set.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    public static class Builder {
        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
