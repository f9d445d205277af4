package unnamed;

/**
 * The user record written to a Band 1 during pairing and from the user settings.
 */
public class UserInfo {
    public int uid;
    public byte gender;
    public byte age;
    public byte height;
    public byte weight;
    public byte type;
    public byte[] alias;

    public UserInfo(int uid, byte gender, byte age, byte height, byte weight, byte[] alias) {
        this.uid = uid;
        this.gender = gender;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.alias = alias;
    }
}
