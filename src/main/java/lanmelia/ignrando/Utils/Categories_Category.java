/*
 * Groups activities under a category with a code, a name, string and colour resource ids, and a
 * display index that can be changed later. The default activity is resolved once, at construction,
 * from the given activity id.
 */
package lanmelia.ignrando.Utils;

public class Categories_Category{
	private int id;
	private final String code;
	private final String categoryName;
	private final Categories_Activity [] activities;
	private int index;
	private Categories_Activity defActivity;
	private int colorID=-1;
	private int stringId;

	public Categories_Category(int index,int id,String code,int defaultActivityId,int stringId,String categoryName,int colorID,Categories_Activity [] activities)
	{
		this.index=index;
		this.code=code;
		this.categoryName=categoryName;
		this.activities=activities;
		this.id=id;

		// Takes the first activity whose id matches; with no match, or an empty array, defActivity
		// stays null.
		for(Categories_Activity act:activities)
		{
			if(act.getId()==defaultActivityId)
			{
				this.defActivity=act;
				break;
			}
		}
		this.stringId=stringId;
		this.colorID=colorID;
	}

	public int getColorID() {
		return colorID;
	}

	public int getId(){
		return id;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Returns the held array itself, so changes made to it by callers change this category.
	 */
	public Categories_Activity[] getActivities() {
		return activities;
	}

	public Categories_Activity getDefActivity() {
		return defActivity;
	}

	public int getStringId(){ return stringId; }

	public String getCategoryName() {
		return categoryName;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
