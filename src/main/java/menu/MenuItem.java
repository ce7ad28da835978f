/*
 * Holds one menu entry: the page it belongs to, the action id reported when it is chosen, and its
 * label, which SetString stores as an empty string when given null.
 */
package menu;

public class MenuItem
{
    public MenuPage page;
    private int action;
    private String text;

    public MenuItem(MenuPage menuPage, String text, int actionId)
    {
        page = menuPage;
        action = actionId;
        SetString(text);
    }

    public int GetAction()
    {
        return action;
    }

    public String GetString()
    {
        return text;
    }

    public void SetString(String text)
    {
        if (text == null)
            this.text = "";
        else
            this.text = text;
    }
}
