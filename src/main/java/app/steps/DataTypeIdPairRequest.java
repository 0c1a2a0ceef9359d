/*
 * Protocol-buffer message that holds one optional DataTypeIdPair field, number 1. A single default
 * instance is created and registered when the class loads, and newBuilder and parseFrom both start
 * from it. dynamicMethod answers the runtime's requests for metadata, new instances, builders, the
 * default instance and the parser.
 */
package app.steps;

public final class DataTypeIdPairRequest extends GeneratedMessage {
    public static final int DATA_TYPE_ID_PAIR_FIELD_NUMBER = 1;
    private static final DataTypeIdPairRequest DEFAULT_INSTANCE;
    /**
     * Volatile so that a parser published inside the synchronized block in dynamicMethod is seen
     * fully built by threads that read it without the lock.
     */
    private static volatile MessageParser PARSER;
    private int bitField0_;
    private DataTypeIdPair dataTypeIdPair_;

    static {
        DataTypeIdPairRequest dataTypeIdPairRequest = new DataTypeIdPairRequest();
        DEFAULT_INSTANCE = dataTypeIdPairRequest;
        GeneratedMessage.registerDefaultInstance(DataTypeIdPairRequest.class, dataTypeIdPairRequest);
    }

    public static DataTypeIdPairBuilder newBuilder() {
        return (DataTypeIdPairBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static DataTypeIdPairRequest parseFrom(byte[] bArr) {
        return (DataTypeIdPairRequest) GeneratedMessage.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public final void setDataTypeIdPair(DataTypeIdPair dataTypeIdPair) {
        // getClass forces a NullPointerException on null before any field changes, and setting bit
        // 0 of bitField0_ records that the field is present.
        dataTypeIdPair.getClass();
        this.dataTypeIdPair_ = dataTypeIdPair;
        this.bitField0_ |= 1;
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (MessageOps.ordinal(method)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2: {
                // Field names are listed in declaration order for the runtime's schema: bitField0_
                // first, then the field whose presence it tracks.
                Object[] objects = new Object[]{"bitField0_", "dataTypeIdPair_"};
                DataTypeIdPairRequest defaultInstance = DEFAULT_INSTANCE;
                return new RawMessageInfo(defaultInstance, "", objects);
            }
            case 3:
                return new DataTypeIdPairRequest();
            case 4:
                return new DataTypeIdPairBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6: {
                // Lazily creates the shared parser with double-checked locking.
                MessageParser parser = PARSER;
                if (parser == null) {
                    MessageParser created;
                    synchronized (DataTypeIdPairRequest.class) {
                        created = PARSER;
                        if (created == null) {
                            created = new DefaultMessageParser();
                            PARSER = created;
                        }
                    }
                    return created;
                }
                return parser;
            }
            default:
                ProtoErrors.unreachable();
                return null;
        }
    }
}
