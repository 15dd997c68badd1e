package GalsaVo.container.impl;

public class RandCoder extends SimCoder {

	@Override
	protected String getEncryptKey() {
		return NeoContext.i.getUDID().substring(0, 8);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getName() {
		return "RandCoder";
	}

}
