package app.chat;

import app.chat.viewmodel.TypingViewModel;

/**
 * Holds the messages fragment as a TypingViewModel.TypingEventListener.
 */
public final class FragmentHolder implements TypingViewModel.TypingEventListener {
    public final MessagesFragment fragment;

    public FragmentHolder(MessagesFragment fragment) {
        this.fragment = fragment;
    }
}
