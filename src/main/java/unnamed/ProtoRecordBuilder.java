/*
 * Builder for ProtoRecord that starts from ProtoRecord.defaultInstance(). Each setter first calls
 * ensureCopy while needsCopy is set and then clears the flag, so later setters skip the copy. It
 * then writes its field into message through a ProtoRecord static helper and returns this for
 * chaining.
 */
package unnamed;

public final class ProtoRecordBuilder extends ProtoBuilderBase<ProtoRecord, ProtoRecordBuilder> implements Injectable
{
	public ProtoRecordBuilder()
	{
		super(ProtoRecord.defaultInstance());
	}

	public final ProtoRecordBuilder setVersion(int version)
	{
		if(this.needsCopy)
		{
			this.ensureCopy();
			this.needsCopy = false;
		}
		ProtoRecord.applyVersion((ProtoRecord)this.message, version);
		return this;
	}

	public final ProtoRecordBuilder setPayload(ByteBlock byteBlock)
	{
		if(this.needsCopy)
		{
			this.ensureCopy();
			this.needsCopy = false;
		}
		ProtoRecord.applyPayload((ProtoRecord)this.message, byteBlock);
		return this;
	}

	public ProtoRecordBuilder(ProtoRecordHelper helper)
	{
		super(ProtoRecord.defaultInstance());
	}
}
