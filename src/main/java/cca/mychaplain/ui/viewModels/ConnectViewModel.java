package cca.mychaplain.ui.viewModels;

import cca.mychaplain.R;

/**
 * One row of the connect list: a title, its colour and optional left and right icons. Rows with a
 * left icon are social network rows.
 */
public class ConnectViewModel {
    private final Integer leftImage;
    private final int title;
    private final Integer rightImage;
    private final int titleColor;

    public ConnectViewModel(Integer leftImage, int title, Integer rightImage, int titleColor) {
        this.leftImage = leftImage;
        this.title = title;
        this.rightImage = rightImage;
        this.titleColor = titleColor;
    }

    public ConnectViewModel(Integer leftImage, int title, Integer rightImage) {
        this(leftImage, title, rightImage, R.color.black);
    }

    public Integer getLeftImage() { return leftImage; }

    public int getTitle() { return title; }

    public Integer getRightImage() { return rightImage; }

    public int getTitleColor() { return titleColor; }

    public boolean isSocialNetwork() { return leftImage != null; }
}
