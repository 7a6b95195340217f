/*
 * Builds and parses the little-endian frames exchanged with the server. A request is 4 magic
 * bytes, an int cmd, an int payload length, then the payload. A response has the same first three
 * fields, then an int ret_val before the payload, which makes the 16-byte header
 * LongConnectTcpSocket reads.
 */
package com.syrarix.fingerprint_factorytest.engine;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Message {
    public static ReqMessage makeRequestMessage(int cmd,byte[] data){
        return new ReqMessage(cmd,data);
    }

    public static RespMessage parseResponeMessage(byte[] data){
        return RespMessage.decode(data);
    }

    public static class ReqMessage{
        public String magic = "JV66";
        public int cmd;
        public int payload_len;
        public byte[] payload;

        ReqMessage(int cmd, byte[] data) {
            this.cmd = cmd;
            // A null array and an empty array both give payload_len 0 and an empty payload, so
            // encode produces a header-only frame.
            if (data == null || data.length == 0){
                payload_len = 0;
                payload = new byte[0];
            } else {
                payload_len = data.length;
                payload = new byte[data.length];
                System.arraycopy(data, 0, payload, 0, data.length);
            }
        }

        byte[] encode(){
            // magic.length() counts characters; for the four ASCII characters of "JV66" that
            // equals its byte count. Example: a 3-byte payload gives 3 + 4 + 8 = 15 bytes.
            byte[] data = new byte[payload.length + magic.length() + 8];
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            buf.put(magic.getBytes()).putInt(cmd).putInt(payload_len).put(payload);
            return data;
        }

        @Override
        public String toString() {
            return String.format("send data: magic=%s, cmd=%d, payload_len=%d, payload:%s", magic, cmd, payload_len, payload);
        }
    }

    public static class RespMessage{
        public String magic;
        public int cmd;
        public int payload_len;
        public int ret_val;
        public byte[] payload;

        public static RespMessage decode(byte[] data){
            RespMessage message = new RespMessage();
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            byte[] magic_buf = new byte[4];
            // The relative gets throw BufferUnderflowException if data is shorter than the 16-byte
            // header.
            buf.get(magic_buf,0,4);
            message.magic = new String(magic_buf);
            message.cmd = buf.getInt();
            message.payload_len = buf.getInt();
            message.ret_val = buf.getInt();
            // A zero or negative length gives an empty payload. Bytes beyond the declared length
            // are ignored.
            if (message.payload_len > 0){
                if (message.payload_len > buf.remaining()) {
                    throw new BufferUnderflowException();
                }
                byte[] payload = new byte[message.payload_len];
                buf.get(payload,0,payload.length);
                message.payload = payload;
            } else {
                message.payload = new byte[0];
            }
            return message;
        }

        @Override
        public String toString() {
            return String.format("recv data: magic=%s, cmd=%d, payload_len=%d, ret_val=%d, payload=%s",
                    magic, cmd, payload_len, ret_val, payload);
        }

        /**
         * 4 magic bytes plus three 4-byte ints.
         */
        public static int min_size(){
            return 16;
        }
    }
}
