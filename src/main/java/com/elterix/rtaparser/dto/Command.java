/*
 * Holds one indexed command string with a checker and a result string, all changeable through
 * setters. Each of the four constructors assigns the values it is given and sets checker and
 * result to EMPTY when they are not supplied. Each then runs the same ExpiryCheck gate as the dto
 * holders, throwing a checked Throwable when it reports expiry. buildAnyChecker is a factory that
 * goes through the no-argument constructor. toString joins the four values with separators from
 * the CommandSeparators and ContactlessCardHeaderInfoInput decoders, and decodeString applies the
 * same alternating XOR loop as CardInfoOutput with its own keys.
 */
package com.elterix.rtaparser.dto;

import com.elterix.rtaparser.card.CommandSeparators;

import io.primer.nolpay.internal.ExpiryCheck;

import java.util.Date;

public class Command {
    private int index;
    private String command;
    private String checker;
    private String result;
    public static final String PREFIX = "", SUFFIX = "";
    public static final String DELIMITER = "";
    public static final String EMPTY = "";

    // Refuses construction once the expiry date has passed.
    public Command() throws Throwable {
        // The defaults are set before the gate; index stays 0 and command stays null until setters
        // run.
        this.checker = EMPTY;
        this.result = EMPTY;
        if (!ExpiryCheck.isExpired(new Date(2556115200040L))) {
            return;
        }
        throw new Throwable(CommandSeparators.decodeString(""));
    }

    public Command(int index, String command) throws Throwable {
        this.checker = EMPTY;
        this.result = EMPTY;
        this.index = index;
        this.command = command;
        if (!ExpiryCheck.isExpired(new Date(2556115200040L))) {
            return;
        }
        throw new Throwable(ContactlessCardHeaderInfoInput.decodeString(""));
    }

    public Command(int index, String command, String checker) throws Throwable {
        this.result = EMPTY;
        this.index = index;
        this.command = command;
        this.checker = checker;
        if (!ExpiryCheck.isExpired(new Date(2556115200040L))) {
            return;
        }
        throw new Throwable(CommandSeparators.decodeString(""));
    }

    public Command(int index, String command, String checker, String result) throws Throwable {
        this.index = index;
        this.command = command;
        this.checker = checker;
        this.result = result;
        if (!ExpiryCheck.isExpired(new Date(2556115200040L))) {
            return;
        }
        throw new Throwable(ContactlessCardHeaderInfoInput.decodeString(""));
    }

    /**
     * Yields the same field values as new Command(index, command): checker is set to EMPTY, which
     * the constructor had already assigned, and result keeps its EMPTY default. The expiry gate
     * still applies through the no-argument constructor.
     */
    public static Command buildAnyChecker(final int index, String command) throws Throwable {
        final Command tempCommand = new Command();
        tempCommand.setIndex(index);
        tempCommand.setCommand(command);
        tempCommand.setChecker(Command.EMPTY);
        return tempCommand;
    }

    // Decodes a string whose characters were XOR-ed alternately with two keys, starting from the last character.
    public static String decodeString(String encoded) {
        // Same loop as CardInfoOutput.decodeString but with keys 109 and 15, so text made for one
        // decoder does not come out right through the other.
        int lastKey = 109;
        int otherKey = 15;
        int length = encoded.length();
        char[] decoded = new char[length];
        int position = length - 1;
        while (position >= 0) {
            char current = encoded.charAt(position);
            int previous = position - 1;
            decoded[position] = (char) (current ^ lastKey);
            if (previous < 0) {
                break;
            }
            position = previous - 1;
            decoded[previous] = (char) (encoded.charAt(previous) ^ otherKey);
        }
        return new String(decoded);
    }

    public static String decode(String encoded) {
        return decodeString(encoded);
    }

    public String getChecker() {
        return this.checker;
    }

    public int getIndex() {
        return this.index;
    }

    public void setChecker(final String checker) {
        this.checker = checker;
    }

    public String getResult() {
        return this.result;
    }

    public void setResult(final String result) {
        this.result = result;
    }

    public void setCommand(final String command) {
        this.command = command;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public String getCommand() {
        return this.command;
    }

    @Override
    public String toString() {
        // The order is index, command, checker, result, with separators before, between and after
        // that alternate CommandSeparators and ContactlessCardHeaderInfoInput, starting and ending
        // with CommandSeparators; a null command prints as null.
        return new StringBuilder().insert(0, CommandSeparators.decodeString(""))
                .append(this.getIndex()).append(ContactlessCardHeaderInfoInput.decodeString(""))
                .append(this.getCommand()).append(CommandSeparators.decodeString("")).append(this.getChecker())
                .append(ContactlessCardHeaderInfoInput.decodeString("")).append(this.getResult())
                .append(CommandSeparators.decodeString("")).toString();
    }
}
