package mtopsdk.mtop.domain;

/**
 * Stand-in for the mtop server gateway SDK (not available): marks a request object whose fields
 * are sent to the server.
 */
public interface IMTOPDataObject {
}
