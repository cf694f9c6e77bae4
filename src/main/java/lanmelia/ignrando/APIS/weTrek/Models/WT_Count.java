/*
 * Carries one numeric count, read by Gson or set directly. It stays 0 until a value is set.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

public class WT_Count
{
    long count;

    public WT_Count()
    {

    }

    public long getCount()
    {
        return count;
    }

    public void setCount(long count)
    {
        this.count = count;
    }
}
