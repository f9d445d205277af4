package unnamed;

/**
 * A contact in the contact chooser: the lookup key, the name and the phone number ("" for all_contacts and only_contacts).
 */
public class ContactItem
{
    public String key;
    public String name;
    public String number;

    public ContactItem(String key, String name, String number)
    {
        this.key = key;
        this.name = name;
        this.number = number;
    }
}
