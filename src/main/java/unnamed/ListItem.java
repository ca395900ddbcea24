package unnamed;

/**
 * An entry of a ListItemAdapter.
 */
public class ListItem {
}
