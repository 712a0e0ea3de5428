package p0;

import java.util.ArrayList;
import java.util.List;

import model.AppInfo;

/**
 * A group of apps in the portal's launcher; the first grid level.
 */
public class AppGroup {

    private String name;
    private int iconRes;
    private int sort;
    private boolean selected;
    private List<AppInfo> appList = new ArrayList<>();

    public AppGroup(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<AppInfo> getAppList() {
        return appList;
    }

    public void setAppList(List<AppInfo> appList) {
        this.appList = appList;
    }
}
