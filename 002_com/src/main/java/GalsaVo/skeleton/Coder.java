package GalsaVo.skeleton;

import java.io.IOException;

public interface Coder {
	static class CoderException extends IOException {
		public CoderException(String msg) {
			super(msg);
		}
	}

	public byte[] encrypt(String s) throws CoderException;

	public String decrypt(byte[] data) throws CoderException;

	public int getVersion();

	public String getName();

}
