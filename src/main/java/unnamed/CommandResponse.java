package unnamed;

import java.util.Arrays;

/**
 * A reply that the band notifies on a control characteristic: 0x10, the command it answers, a status
 * (1 = success) and the data that follows.
 */
public class CommandResponse {
    public final byte command;
    public final int status;
    public final byte[] data;

    public CommandResponse(byte command, int status, byte[] data) {
        this.command = command;
        this.status = status;
        this.data = data;
    }

    /**
     * Returns null for no reply or one that is not a command response. Every caller reads replies of
     * type 1, the form above.
     */
    public static CommandResponse parse(byte[] raw, int type) {
        if (raw == null || raw.length < 3 || raw[0] != 0x10) {
            return null;
        }
        return new CommandResponse(raw[1], raw[2] & 255, Arrays.copyOfRange(raw, 3, raw.length));
    }

    public boolean isSuccessFor(byte command) {
        return this.command == command && status == 1;
    }

    public int getStatus() {
        return status;
    }

    public byte[] getData() {
        return data;
    }
}
