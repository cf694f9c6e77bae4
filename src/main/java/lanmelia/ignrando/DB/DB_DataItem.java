/*
 * Holds either a POI or a track as one list item, with a type constant saying which getter returns
 * the object (the other stays null) and a checked flag that starts false.
 */
package lanmelia.ignrando.DB;

public class DB_DataItem {

	public static final int TYPE_POI = 0;
	public static final int TYPE_TRACK = 1;

	private int type;
	private DB_Poi poi;
	private DB_Track track;
	private boolean checked = false;

	public DB_DataItem(DB_Poi val) {
		this.poi = val;
		this.type = DB_DataItem.TYPE_POI;

	}

	public DB_DataItem(DB_Track val) {
		this.track = val;
		this.type = DB_DataItem.TYPE_TRACK;

	}

	public DB_Poi getPoi() {
		return this.poi;
	}

	public DB_Track getTrack() {
		return this.track;
	}

	public int getType() {
		return this.type;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setChecked(boolean val) {
		this.checked = val;
	}
}
