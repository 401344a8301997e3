package filters;

import format.Filter;
import format.Session;

/**
 * The filter made by Filter.of: the given sessions, with a limit and an offset (-1 for none)
 * and an order. Each with... call gives a new group.
 */
public class SessionGroup extends Filter {

	private final Session[] sessions;
	private final int limit;
	private final int offset;
	private final boolean reversed;

	public SessionGroup(Session... sessions) {
		this(sessions, -1, -1, false);
	}

	private SessionGroup(Session[] sessions, int limit, int offset, boolean reversed) {
		this.sessions = sessions;
		this.limit = limit;
		this.offset = offset;
		this.reversed = reversed;
	}

	@Override
	public Filter withLimit(int limit) {
		return new SessionGroup(this.sessions, limit, this.offset, this.reversed);
	}

	@Override
	public Filter withOffset(int offset) {
		return new SessionGroup(this.sessions, this.limit, offset, this.reversed);
	}

	@Override
	public Filter reverse() {
		return new SessionGroup(this.sessions, this.limit, this.offset, !this.reversed);
	}
}
