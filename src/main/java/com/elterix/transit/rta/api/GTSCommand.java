package com.elterix.transit.rta.api;

import com.elterix.rtaparser.dto.Command;

/**
 * An APDU to run on the card, the pattern its reply must match, and the reply.
 */
public class GTSCommand {
    private final int index;
    private final String command;
    private final String checker;
    private final String preset;
    private String result;

    public GTSCommand(int index, String command, String checker, String result) {
        this.index = index;
        this.command = command;
        this.checker = checker;
        this.preset = result;
        this.result = result;
    }

    public boolean isNeedExec() {
        return true;
    }

    public boolean isMatch() {
        return result != null && result.matches(checker);
    }

    public String getCommand() {
        return command;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Back to the preset result: empty for a command that is sent, the fixed reply for one that is not.
     */
    public void clearResult() {
        result = preset;
    }

    public Command castCommand() throws Throwable {
        return new Command(index, command, checker, result);
    }
}
