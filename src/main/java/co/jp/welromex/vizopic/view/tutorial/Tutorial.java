/*
 * Holds one tutorial page: a background resource id plus a center title, bottom title and bottom
 * description, each readable and replaceable through getters and setters. The pager's image
 * fragment reads only the background. A page rebuilt from saved state keeps just that id, with the
 * three strings null.
 */
package co.jp.welromex.vizopic.view.tutorial;

public class Tutorial {

    private int backGround;

    private String bottomTitle;

    private String bottomDescription;

    private String centerTitle;

    /**
     * The argument order puts the center title before the bottom title and description, unlike the
     * field order. Callers that only have a background pass null for the three strings.
     */
    public Tutorial(int backGround,
                    String centerTitle,
                    String bottomTitle,
                    String bottomDescription) {
        this.backGround = backGround;
        this.centerTitle = centerTitle;
        this.bottomTitle = bottomTitle;
        this.bottomDescription = bottomDescription;
    }

    public int getBackGround() {
        return backGround;
    }

    public void setBackGround(int backGround) {
        this.backGround = backGround;
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
    }

    public String getBottomDescription() {
        return bottomDescription;
    }

    public void setBottomDescription(String bottomDescription) {
        this.bottomDescription = bottomDescription;
    }
}
