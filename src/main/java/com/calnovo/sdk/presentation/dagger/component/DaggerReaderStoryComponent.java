/*
 * Gives each StoryViewFragment passed to inject a new StoryViewPresenter, built by
 * ReaderStoryModule for the module's view. A Builder collects the module and an
 * ApplicationComponent, and build refuses to create the component until both were set.
 */
package com.calnovo.sdk.presentation.dagger.component;

import app.ui.di.module.FragmentModule;
import com.calnovo.sdk.presentation.dagger.module.ReaderStoryModule;
import com.calnovo.sdk.presentation.reader.view.fragment.StoryViewFragment;

import dagger.internal.Preconditions;

public final class DaggerReaderStoryComponent implements ReaderStoryComponent {
   private final ReaderStoryModule readerStoryModule;

   private DaggerReaderStoryComponent(Builder builder) {
      this.readerStoryModule = builder.readerStoryModule;
   }

   public static Builder builder() {
      return new Builder();
   }

   @Override
   public void inject(StoryViewFragment storyViewFragment) {
      // The presenter is written straight into the fragment's field. checkNotNull throws
      // NullPointerException with this message if the module returned null.
      storyViewFragment.presenter = Preconditions.checkNotNull(readerStoryModule.provideStoryViewPresenter(), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static final class Builder {
      private ApplicationComponent applicationComponent;
      private ReaderStoryModule readerStoryModule;

      private Builder() {
      }

      public Builder applicationComponent(ApplicationComponent applicationComponent) {
         // Null is rejected at once with NullPointerException.
         this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
         return this;
      }

      @Deprecated
      public Builder fragmentModule(FragmentModule fragmentModule) {
         Preconditions.checkNotNull(fragmentModule);
         return this;
      }

      public Builder readerStoryModule(ReaderStoryModule readerStoryModule) {
         this.readerStoryModule = Preconditions.checkNotNull(readerStoryModule);
         return this;
      }

      /**
       * checkBuilderRequirement throws IllegalStateException naming the missing class, so
       * forgetting readerStoryModule or applicationComponent fails here rather than at inject.
       */
      public ReaderStoryComponent build() {
         Preconditions.checkBuilderRequirement(this.readerStoryModule, ReaderStoryModule.class);
         Preconditions.checkBuilderRequirement(this.applicationComponent, ApplicationComponent.class);
         return new DaggerReaderStoryComponent(this);
      }
   }
}
