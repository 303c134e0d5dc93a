package cn.dralatia.sdk.crypto.cryptohash;

/**
 * An interface for digest algorithms.
 */
public interface Digest {

    /**
     * Add a single byte to the current digest state.
     * <p>
     * This allows a single byte to be passed as input directly avoiding the need for casting or an allocation as a byte array.
     * </p>
     *
     * @param b the input byte
     */
    public void update( byte b );

    /**
     * Add an array of bytes to the current digest state.
     *
     * @param input the input byte array
     */
    public void update( byte[] input );


    /**
     * Add part of an array of bytes to the current digest state.
     *
     * @param input  the input byte array
     * @param offset the index of the fist byte
     * @param len    the length of the section
     */
    public void update( byte[] input, int offset, int len );

    /**
     * Use the current state to produce a hash.
     */
    public byte[] digest();

    /**
     * Add the given input to the current state and produce a hash.
     */
    public byte[] digest( byte[] input );

    /**
     * Generate a hash for the current state of the digest into the given buffer.
     */
    public int digest( byte[] buf, int offset, int len );

    /**
     * Get the digest length of the hash family this hash belongs to.
     */
    public int getDigestLength();

    /**
     * Reset this instance.
     */
    public void reset();

    /**
     * Returns a new instance holding the same state. Later updates to either one do not affect the
     * other, so a shared prefix can be hashed once and finished in several ways.
     */
    public Digest copy();

    /**
     * Get the block length of the hash family this hash belongs to.
     */
    public int getBlockLength();


    public String toString();
}
