/*
 * Callback that receives a single int value through OnValue.
 */
package unnamed;

public interface IntCallback
{
    void OnValue(int value);
}
