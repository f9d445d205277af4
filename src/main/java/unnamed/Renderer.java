/*
 * Declares a renderer that is attached to a source, creates outputs of a given size and can be
 * released.
 */
package unnamed;

public interface Renderer {

    void attach(RenderSource callback);

    void release();

    RenderOutput create(int width, int height);

}
