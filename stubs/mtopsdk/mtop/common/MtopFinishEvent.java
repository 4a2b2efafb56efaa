package mtopsdk.mtop.common;

/**
 * Stand-in for the mtop server gateway SDK (not available): event handed to a finish listener.
 */
public class MtopFinishEvent {
}
