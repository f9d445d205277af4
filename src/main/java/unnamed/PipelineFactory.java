/*
 * Builds a MediaPipelineImpl from the stages, selector and load policy, with null as the fourth
 * argument.
 */
package unnamed;

public final class PipelineFactory {
    public static MediaPipeline create(PipelineStage[] stages, StageSelector stageSelector, LoadPolicy loadPolicy) {
        return new MediaPipelineImpl(stages, stageSelector, loadPolicy, null);
    }
}
