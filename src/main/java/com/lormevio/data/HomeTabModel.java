package com.lormevio.data;

/** One tab of the home screen: id 0 home, 1 loan, 2 help-loan, 3 service, 4 mine. */
public class HomeTabModel {
    public int id;
    public String title;
    public int selectedIcon;
    public int unSelectedIcon;

    public HomeTabModel(int id, String title, int selectedIcon, int unSelectedIcon) {
        this.id = id;
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }
}
