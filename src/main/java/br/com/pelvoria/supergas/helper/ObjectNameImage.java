package br.com.pelvoria.supergas.helper;

/**
 * One entry of the profile menu: the id PerfilFragment dispatches on, the text shown and the
 * drawable resource of its icon.
 */
public class ObjectNameImage {
    private String id;
    private String name;
    /**
     * image is a drawable resource id. All three values are set only in the constructor.
     */
    private int image;

    public ObjectNameImage(String id, String name, int image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
