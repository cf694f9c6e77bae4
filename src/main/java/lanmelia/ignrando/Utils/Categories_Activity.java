/*
 * Holds one activity entry: numeric id, name, alternate name, fixed string resource id, and a
 * French name that starts empty and only the setter changes.
 */
package lanmelia.ignrando.Utils;

public class Categories_Activity{
	private String name;
	private String nameAlter;
	private int id;
	private final int stringId;
	private String FrenchName="";

	/**
	 * With this constructor, the alternate name is the same as the name.
	 */
	public Categories_Activity(int id, String name, int stringId) {
		this.id = id;
		this.name = name;
		this.nameAlter = name;
		this.stringId = stringId;
	}

	public Categories_Activity(int id, String name, String nameAlter,int stringId) {
		this.id = id;
		this.name = name;
		this.nameAlter = nameAlter;
		this.stringId = stringId;
	}

	public int getId()
	{
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public int getStringId() {
		return stringId;
	}

	public String getFrenchName() {
		return FrenchName;
	}

	public void setFrenchName(String frenchName) {
		FrenchName = frenchName;
	}

	public String getNameAlter() {
		return nameAlter;
	}
}
