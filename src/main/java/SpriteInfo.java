/**
 * Describes a sprite by name, image, icon, description, extra text and pixel size; public getters
 * expose the fields, while only code in the same package can set them, so an instance is filled
 * field by field after construction.
 */
public class SpriteInfo {
  private String name;
  private String image;
  private String icon;
  private String description;
  private String extra;
  /**
   * Width and height read 0, and the strings null, until their setters are called.
   */
  private int width;
  private int height;

  public int getWidth() {
    return width;
  }

  public String getDescription() {
    return description;
  }

  public String getIcon() {
    return icon;
  }

  public int getHeight() {
    return height;
  }

  public String getImage() {
    return image;
  }

  public String getName() {
    return name;
  }

  public String getExtra() {
    return extra;
  }

  // 以下是setter方法，保持包级私有
  void setName(String name) { this.name = name; }
  void setImage(String image) { this.image = image; }
  void setHeight(int height) { this.height = height; }
  void setIcon(String icon) { this.icon = icon; }
  void setDescription(String description) { this.description = description; }
  void setWidth(int width) { this.width = width; }
  void setExtra(String extra) { this.extra = extra; }
}
